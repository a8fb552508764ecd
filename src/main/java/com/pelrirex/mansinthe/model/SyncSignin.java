/*
 * ModelCustom wrapper carrying a SyncSigninData payload in data, null until set.
 */
package com.pelrirex.mansinthe.model;

public class SyncSignin  extends ModelCustom {
	private SyncSigninData data;

	public SyncSigninData getData() {
		return data;
	}

	public void setData(SyncSigninData data) {
		this.data = data;
	}
}
