/*
 * A single read-only string from the server; the client does not build or change it here.
 */
package com.pelrirex.mansinthe.model.wallet;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Order string handed to the Alipay SDK for a recharge.
 */
public class WalletPaymentInfoData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3966808202679746737L;
	private String alipay;

	public String getAlipay() {
		return alipay;
	}
}
