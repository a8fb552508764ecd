/*
 * One insurance offer. Code, name and unit price come from the server, while num, passengerID and
 * selected are set on the client to tie a copy to one passenger. It is Cloneable so each passenger
 * can get its own copy; clone is shallow, but every field declared here is a String or a boolean,
 * so copies share none of these values mutably.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One flight insurance: code, name, unit price and the count chosen for a passenger.
 */
public class Insurance extends JsonBaseModel implements Serializable, Cloneable {
	private static final long serialVersionUID = 4239049069411576506L;
	private String insuranceCode;
	private String name;
	private String unitPrice;
	private String num;
	private String passengerID;
	private boolean selected;

	public String getInsuranceCode() {
		return insuranceCode;
	}

	public String getName() {
		return name;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPassengerID() {
		return passengerID;
	}

	public void setPassengerID(String passengerID) {
		this.passengerID = passengerID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public Insurance clone() throws CloneNotSupportedException {
		return (Insurance) super.clone();
	}
}
