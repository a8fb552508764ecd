/*
 * Wraps one MyCounselorsData, which holds the list form of MyCounselorsDataItem; the data field
 * starts null and each setData call replaces it outright.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class MyCounselors extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 4860630578863784001L;
	private MyCounselorsData data;

	public MyCounselorsData getData() {
		return data;
	}


	public void setData(MyCounselorsData data) {
		this.data = data;
	}

}
