/*
 * Serializable wrapper for one MyCounselorData payload; its serialVersionUID value also appears in
 * MyCounselorBinding, MyCounselorSummary and MyCounselors.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class MyCounselor extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 4860630578863784001L;
	private MyCounselorData data;
	public MyCounselorData getData() {
		return data;
	}
	public void setData(MyCounselorData data) {
		this.data = data;
	}
}
