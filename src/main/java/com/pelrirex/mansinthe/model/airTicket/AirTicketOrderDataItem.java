/*
 * Holds one flight order row as parsed from JSON; only stat and rebate have setters, so those two
 * can be changed on an existing row without parsing a new one.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One flight order in the list.
 */
public class AirTicketOrderDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -2987064834248590411L;
	private String id;
	private String stat;
	private String totalPrice;
	private String rebate;
	/**
	 * Flight details of the order; there is no setter, so the value only comes from parsed data.
	 */
	private Flight flight;

	public String getId() {
		return id;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public Flight getFlight() {
		return flight;
	}
}
