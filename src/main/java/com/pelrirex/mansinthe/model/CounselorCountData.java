/*
 * A single read-only count kept as a string, so callers must parse it before comparing or adding.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Number of counselors on the platform.
 */
public class CounselorCountData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3708251740663292985L;
	private String consultantCount;

	public String getConsultantCount() {
		return consultantCount;
	}
}
