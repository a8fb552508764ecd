/*
 * Serializable wrapper for one OrderSummaryData payload; with no declared serialVersionUID, Java
 * derives one from the class shape, so adding members changes it.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class OrderSummary extends ModelCustom implements Serializable {
	private OrderSummaryData data;

	public OrderSummaryData getData() {
		return data;
	}

	public void setData(OrderSummaryData data) {
		this.data = data;
	}
}
