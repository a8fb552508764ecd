/*
 * Holds the fare figures for one flight number: adult and child prices plus separate tax and fuel
 * values for adults and children. Every value is a string, and nothing here does arithmetic or
 * validation on them.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class AirTicketOrderCommitRetDataItem extends JsonBaseModel implements Serializable{


	private static final long serialVersionUID = -8897967545878348916L;

	private String flightNo;
	private String adultPrice;
	private String childPrice;
	/**
	 * The four tax and fuel fields start as empty strings rather than null, so reading them before
	 * any setter runs gives a non-null value. flightNo and both prices stay null until set, and
	 * any setter can still store null.
	 */
	private String tax = "";
	private String fuel = "";
	private String childFuel = "";
	private String childTax = "";
	
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public String getAdultPrice() {
		return adultPrice;
	}
	public void setAdultPrice(String adultPrice) {
		this.adultPrice = adultPrice;
	}
	public String getChildPrice() {
		return childPrice;
	}
	public void setChildPrice(String childPrice) {
		this.childPrice = childPrice;
	}
	
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	
	public String getFuel() {
		return fuel;
	}
	public void setFuel(String fuel) {
		this.fuel = fuel;
	}
	
	public String getChildFuel() {
		return childFuel;
	}
	public void setChildFuel(String childFuel) {
		this.childFuel = childFuel;
	}
	
	public String getChildTax() {
		return childTax;
	}
	public void setChildTax(String childTax) {
		this.childTax = childTax;
	}
	
	
	
}
