/*
 * Holds one CounselorStateData payload, a counselor's work or vacation state, on the ModelCustom
 * base.
 */
package com.pelrirex.mansinthe.model;

public class CounselorState extends ModelCustom {
	private CounselorStateData data;

	public CounselorStateData getData() {
		return data;
	}

	public void setData(CounselorStateData data) {
		this.data = data;
	}
}
