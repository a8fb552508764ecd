/*
 * Extends ModelCustom with a data field, so callers reach the pictures through getData().getList()
 * and the overall count through getData().getTotal().
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.ModelCustom;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper around one page of hotel pictures.
 */
public class ResHotelPictureInfo extends ModelCustom {
	private static final long serialVersionUID = 1249258206615076164L;
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	/**
	 * Total count and one page of pictures.
	 */
	public static class DataEntity extends JsonBaseModel implements Serializable {
		private static final long serialVersionUID = -4056803077857671117L;
		/**
		 * Counts all pictures, not only this page, so it can be larger than the size of list.
		 */
		private int total;
		private List<HotelPictureInfo> list;

		public int getTotal() {
			return total;
		}

		public List<HotelPictureInfo> getList() {
			return list;
		}
	}
}
