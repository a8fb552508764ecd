/*
 * Holds one CounselorCountData payload on the ModelCustom base and does not itself declare
 * Serializable.
 */
package com.pelrirex.mansinthe.model;

public class CounselorCount extends ModelCustom {
	private CounselorCountData data;

	public CounselorCountData getData() {
		return data;
	}

	public void setData(CounselorCountData data) {
		this.data = data;
	}
}
