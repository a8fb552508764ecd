/*
 * Serializable wrapper around one EvaluateResultData payload; it adds nothing beyond storing that
 * reference and returning it unchanged.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class EvaluateResult extends ModelCustom implements Serializable {
	private static final long serialVersionUID = -7606250220752504734L;
	private EvaluateResultData data;

	public EvaluateResultData getData() {
		return data;
	}

	public void setData(EvaluateResultData data) {
		this.data = data;
	}
	
}
