/*
 * Serializable model wrapping a single WalletPaymentInfoData payload next to the ModelCustom
 * fields, read and replaced only through its getter and setter.
 */
package com.pelrirex.mansinthe.model.wallet;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class WalletPaymentInfo extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 1825530940389345801L;

	private WalletPaymentInfoData data;

	public WalletPaymentInfoData getData() {
		return data;
	}

	public void setData(WalletPaymentInfoData data) {
		this.data = data;
	}

}
