/*
 * Both bounds are strings with setters, so callers move either end as the range they hold grows.
 * Keeping bottom at or below top is left to the callers.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * A time range [bottom, top] of counselor events already held locally.
 */
public class CounselorEventSection extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1971655023089953689L;
	private String top;
	private String bottom;

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}
}
