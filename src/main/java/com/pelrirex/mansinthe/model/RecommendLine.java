/*
 * Wrapper extending ModelCustom that carries a RecommendLineData payload in data; data stays null
 * until setData is called.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

public class RecommendLine extends ModelCustom implements Serializable{
	private static final long serialVersionUID = 6743187287371096705L;
	private RecommendLineData data;

	public RecommendLineData getData() {
		return data;
	}

	public void setData(RecommendLineData data) {
		this.data = data;
	}
	
	
}
