/*
 * Wraps a PolicyData payload on top of ModelCustom; getData returns null until setData has stored
 * one.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class Policy extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 3436647544649504742L;
	
	private PolicyData data;

	public PolicyData getData() {
		return data;
	}

	public void setData(PolicyData data) {
		this.data = data;
	}


	
}
