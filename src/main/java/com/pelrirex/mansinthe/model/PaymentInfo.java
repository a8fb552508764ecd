/*
 * Payment info response holder, carrying a single PaymentInfoData payload on the ModelCustom base
 * and serializable as a whole.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 支付信息
 */
public class PaymentInfo extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 8777090725488727535L;
	private PaymentInfoData data;

	public PaymentInfoData getData() {
		return data;
	}

	public void setData(PaymentInfoData data) {
		this.data = data;
	}

}
