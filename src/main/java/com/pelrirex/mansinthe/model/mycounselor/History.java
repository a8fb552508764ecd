/*
 * Wraps one HistoryData payload behind a get/set pair; the class itself does not declare
 * Serializable.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

public class History extends ModelCustom {
	private HistoryData data;

	public HistoryData getData() {
		return data;
	}

	public void setData(HistoryData data) {
		this.data = data;
	}

}
