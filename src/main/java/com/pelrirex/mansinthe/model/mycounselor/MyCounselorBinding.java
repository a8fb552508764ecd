/*
 * Wraps one MyCounselorBindingData payload behind a get/set pair; data stays null until setData
 * runs, and nothing here checks it before returning.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class MyCounselorBinding extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 4860630578863784001L;
	private MyCounselorBindingData data;
	public MyCounselorBindingData getData() {
		return data;
	}
	public void setData(MyCounselorBindingData data) {
		this.data = data;
	}
}
