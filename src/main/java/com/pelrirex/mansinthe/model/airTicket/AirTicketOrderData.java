/*
 * Read-only page of orders: total is a string counting every order, while list holds only this
 * page, so the two can differ.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One page of flight orders and the total count.
 */
public class AirTicketOrderData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 115940535760513050L;
	private String total;
	private List<AirTicketOrderDataItem> list;

	public String getTotal() {
		return total;
	}

	public List<AirTicketOrderDataItem> getList() {
		return list;
	}
}
