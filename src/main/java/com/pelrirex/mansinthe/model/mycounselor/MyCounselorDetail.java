package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

/**
 * Wrapper that holds a MyCounselorDetailData payload.
 */
public class MyCounselorDetail extends ModelCustom implements Serializable {
	/**
	 * Keep this id unchanged so earlier serialized instances stay readable.
	 */
	private static final long serialVersionUID = 2585677093347931908L;
	private MyCounselorDetailData data;

	public MyCounselorDetailData getData() {
		return data;
	}

	public void setData(MyCounselorDetailData data) {
		this.data = data;
	}
	
}
