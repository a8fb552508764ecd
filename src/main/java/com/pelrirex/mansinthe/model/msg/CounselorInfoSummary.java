/*
 * Wraps one CounselorInfoSummaryData payload behind a get/set pair and adds Java serialization
 * support; it also exposes a public string constant that needs no instance.
 */
package com.pelrirex.mansinthe.model.msg;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class CounselorInfoSummary extends ModelCustom implements
		Serializable {
	public static final String OFFLINE_TAG = "CounselorInfoSummary_";
	private static final long serialVersionUID = -8357897395501427454L;
	private CounselorInfoSummaryData data;
	public CounselorInfoSummaryData getData() {
		return data;
	}
	public void setData(CounselorInfoSummaryData data) {
		this.data = data;
	}

}
