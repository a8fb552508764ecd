/*
 * Discount coupon with an ID, amount, expiry and not-usable reason. Equality and hashing rest on
 * couponID alone, so sets and list lookups treat coupons that share an ID as one.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 8603122303755265897L;
	private String couponID; // couponID
	private String value; // 优惠金额
	private String deadline; // 过期时间
	private String invalidTip; // 优惠券不可用的原因
	public String getInvalidTip() {
		return invalidTip;
	}

	public void setInvalidTip(String invalidTip) {
		this.invalidTip = invalidTip;
	}

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public Coupon() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		// Only couponID matters here. Two null IDs are equal, a null ID never equals a non-null
		// one, and otherwise String equality decides; for example, ID "A" with value "10" equals
		// ID "A" with value "5".
		Coupon another = (Coupon) o;
		if (this.couponID == null && another.getCouponID() == null) {
			return true;
		} else if (couponID == null && another.getCouponID() != null) {
			return false;
		} else {
			// hashCode also depends only on couponID, so equal coupons share a hash.
			return couponID.equals(another.getCouponID());
		}
	}

	@Override
	public int hashCode() {
		// A null ID hashes to 0, which fits equals, since all null-ID coupons are equal.
		return couponID == null ? 0 : couponID.hashCode();
	}

}
