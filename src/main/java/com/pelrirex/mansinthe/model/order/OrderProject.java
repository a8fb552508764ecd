/*
 * Serializable wrapper around one OrderProjectData payload, stored and returned by reference with
 * no checks; data is null until setData runs.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class OrderProject extends ModelCustom implements Serializable {
	private static final long serialVersionUID = 5594327027762347159L;
	private OrderProjectData data;

	public OrderProjectData getData() {
		return data;
	}

	public void setData(OrderProjectData data) {
		this.data = data;
	}
	
}
