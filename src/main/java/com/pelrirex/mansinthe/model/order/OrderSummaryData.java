/*
 * One page of order items. Total is a string, so parse it before comparing it with the list size.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One page of orders and the total count.
 */
public class OrderSummaryData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3153458962801961321L;
	private String total;
	private List<OrderSummaryDataItem> list;

	public String getTotal() {
		return total;
	}

	public List<OrderSummaryDataItem> getList() {
		return list;
	}
}
