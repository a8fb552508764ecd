/*
 * Unlike MyCounselor, wraps a single MyCounselorsDataItem directly as its data instead of going
 * through a MyCounselorData holder; get and set pass the reference straight through.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class MyCounselorSummary extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 4860630578863784001L;
	private MyCounselorsDataItem data;
	public MyCounselorsDataItem getData() {
		return data;
	}
	public void setData(MyCounselorsDataItem data) {
		this.data = data;
	}

}
