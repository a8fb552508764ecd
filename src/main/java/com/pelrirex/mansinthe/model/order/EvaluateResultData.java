/*
 * Holds a single string parsed from the answer; there is no setter, so the id is fixed once
 * parsed.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Task id the evaluation photos are uploaded under.
 */
public class EvaluateResultData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2445996097307787604L;
	private String taskID;

	public String getTaskID() {
		return taskID;
	}
}
