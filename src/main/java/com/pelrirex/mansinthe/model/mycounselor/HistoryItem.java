/*
 * A history record parsed from JSON, with its sub-steps in list and an expand flag that callers
 * set to show or hide those steps.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One record of what the user did with a counselor; type 1 bind, 2 chat, 3 custom trip, 4 flight
 * order, 5 hotel order.
 */
public class HistoryItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1226546578182641020L;
	/**
	 * Type is a string, so compare it with "1" to "5" using equals.
	 */
	private String type;
	private String record;
	private String time;
	private String orderId;
	private List<HistoryItemSubItem> list;
	/**
	 * Written only through setExpand; it defaults to false until a caller sets it.
	 */
	private boolean expand;

	public String getType() {
		return type;
	}

	public String getRecord() {
		return record;
	}

	public String getTime() {
		return time;
	}

	public String getOrderId() {
		return orderId;
	}

	public List<HistoryItemSubItem> getList() {
		return list;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
