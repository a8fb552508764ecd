/*
 * Extends ModelCustom with a data field, so callers reach the reviews through getData().getList()
 * and the overall count through getData().getTotal().
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper around one page of hotel reviews.
 */
public class ResHotelDiscussInfo extends ModelCustom {
	private static final long serialVersionUID = -4451731219396102457L;
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	/**
	 * Total count and one page of reviews.
	 */
	public static class DataEntity extends JsonBaseModel implements Serializable {
		private static final long serialVersionUID = 1779761622963722960L;
		/**
		 * Counts all reviews, not only this page, so it can be larger than the size of list.
		 */
		private int total;
		private List<HotelDiscussInfo> list;

		public int getTotal() {
			return total;
		}

		public List<HotelDiscussInfo> getList() {
			return list;
		}
	}
}
