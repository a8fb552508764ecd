/*
 * Serializable, and it reuses CounselorDetailData from the parent model package rather than a type
 * from this package; the getter returns null until setData is called, with no default filled in.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.CounselorDetailData;
import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

/**
 * Wrapper that holds a CounselorDetailData payload (a counselor's profile).
 */
public class MyCounselorDetail extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 2585677093347931908L;
	private CounselorDetailData data;

	public CounselorDetailData getData() {
		return data;
	}

	public void setData(CounselorDetailData data) {
		this.data = data;
	}
	
}
