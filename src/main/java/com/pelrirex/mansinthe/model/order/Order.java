/*
 * Extends ModelCustom with one read-only data field, reached through getData.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.ModelCustom;

/**
 * Wrapper around one OrderData payload.
 */
public class Order extends ModelCustom {
	private static final long serialVersionUID = 2820955943569158866L;
	private OrderData data;

	public OrderData getData() {
		return data;
	}
}
