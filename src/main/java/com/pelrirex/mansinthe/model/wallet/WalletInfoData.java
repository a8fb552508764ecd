/*
 * Wallet state from the server, all kept as strings. Only balance has a setter, so the shown
 * balance can be updated in place.
 */
package com.pelrirex.mansinthe.model.wallet;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Wallet balance, frozen part, bound phone and whether it is verified.
 */
public class WalletInfoData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 4358054809047124020L;
	private String balance;
	private String freezeBalance;
	private String phone;
	/**
	 * A string flag; compare it with equals against the server's value rather than treating it as
	 * a boolean.
	 */
	private String verify;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getFreezeBalance() {
		return freezeBalance;
	}

	public String getPhone() {
		return phone;
	}

	public String getVerify() {
		return verify;
	}
}
