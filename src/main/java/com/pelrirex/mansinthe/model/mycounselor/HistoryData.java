/*
 * Serializable holder for a list of HistoryItem records; getRecords returns the stored reference
 * unchanged, so it is null until setRecords runs and any edit a caller makes shows up here.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HistoryData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -5264364085176184188L;
	private List<HistoryItem> records;

	public List<HistoryItem> getRecords() {
		return records;
	}

	public void setRecords(List<HistoryItem> records) {
		this.records = records;
	}

}
