/*
 * Page of counselors with setters on both fields, so a caller can replace the page or its total
 * after parsing.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One page of counselors and the total count.
 */
public class CounselorData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1267927442606928106L;
	/**
	 * A string, so it must be parsed before it can be compared with the list's size.
	 */
	private String total;
	private List<CounselorDataItem> list;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<CounselorDataItem> getList() {
		return list;
	}

	public void setList(List<CounselorDataItem> list) {
		this.list = list;
	}
}
