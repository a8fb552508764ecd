/*
 * Serializable model holding one WalletInfoData payload next to the ModelCustom fields, read and
 * replaced only through its getter and setter.
 */
package com.pelrirex.mansinthe.model.wallet;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class WalletInfo extends ModelCustom implements Serializable{
	private static final long serialVersionUID = -1719570115166197893L;
	private WalletInfoData data;

	public WalletInfoData getData() {
		return data;
	}

	public void setData(WalletInfoData data) {
		this.data = data;
	}

}
