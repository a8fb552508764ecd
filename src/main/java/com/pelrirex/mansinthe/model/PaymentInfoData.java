/*
 * Read-only cashier figures except balance, which has a setter so the wallet amount can be changed
 * on the object after parsing. Every amount is a string, so comparing balance with orderAmount
 * needs both parsed.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * What the cashier needs: amount payable, wallet balance, bound phone and whether it is verified.
 */
public class PaymentInfoData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 522322557160285934L;
	private String orderAmount;
	private String balance;
	private String phone;
	private String verify;

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPhone() {
		return phone;
	}

	public String getVerify() {
		return verify;
	}
}
