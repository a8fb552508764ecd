/*
 * Read-only summary of an order's project, with money values kept as strings. Only couponValue has
 * a setter, so a chosen coupon amount can be written into the brief.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * The project of an order in brief.
 */
public class OrderDataProjectBrief extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -71874611349851307L;
	private String id;
	private String title;
	private String type;
	/**
	 * totalAmount, deposit and couponValue are strings; parse them before doing arithmetic.
	 */
	private String totalAmount;
	private String deposit;
	private String couponValue;
	private String departureDate;
	private String tripDays;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public String getDeposit() {
		return deposit;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getTripDays() {
		return tripDays;
	}
}
