/*
 * Holds one CounselorData payload on the ModelCustom base; Java serialization of it needs the
 * stored CounselorData to be serializable as well.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 咨询师列表
 */
public class Counselor extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 2708275869328982324L;
	private CounselorData data;

	public CounselorData getData() {
		return data;
	}

	public void setData(CounselorData data) {
		this.data = data;
	}

}
