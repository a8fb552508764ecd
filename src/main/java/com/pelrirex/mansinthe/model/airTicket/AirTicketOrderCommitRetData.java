/*
 * Read-only result of creating a flight order, with money and time values as strings. flights
 * holds a price for each flight, and nothing here checks that these prices add up to totalPrice,
 * for example "800" plus "650" against "1450".
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A flight order just created: id, payment deadline, total and the price of each flight.
 */
public class AirTicketOrderCommitRetData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 4463596348335459970L;
	private String id;
	private String paymentDeadline;
	private String totalPrice;
	private List<AirTicketOrderCommitRetDataItem> flights;

	public String getId() {
		return id;
	}

	public String getPaymentDeadline() {
		return paymentDeadline;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public List<AirTicketOrderCommitRetDataItem> getFlights() {
		return flights;
	}
}
