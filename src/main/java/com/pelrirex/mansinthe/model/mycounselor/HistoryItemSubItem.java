/*
 * Read-only step of a HistoryItem, holding a record text and its time as strings, listed under the
 * parent's getList.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One step under a history record.
 */
public class HistoryItemSubItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 597555918472673412L;
	private String record;
	private String time;

	public String getRecord() {
		return record;
	}

	public String getTime() {
		return time;
	}
}
