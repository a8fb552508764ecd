/*
 * Response holder for one counselor's detail page, carrying the ModelCustom base plus a single
 * CounselorDetailData payload.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 咨询师详情
 */
public class CounselorDetail extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 8646388510056643223L;

	private CounselorDetailData data;

	public CounselorDetailData getData() {
		return data;
	}

	public void setData(CounselorDetailData data) {
		this.data = data;
	}
}
