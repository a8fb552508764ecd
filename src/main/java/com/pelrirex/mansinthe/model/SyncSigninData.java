/*
 * JsonBaseModel payload carrying one String, syncSignInConditionToken, through a plain getter and
 * setter; it is null until set.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class SyncSigninData extends JsonBaseModel {
	private String syncSignInConditionToken;

	public String getSyncSignInConditionToken() {
		return syncSignInConditionToken;
	}

	public void setSyncSignInConditionToken(String syncSignInConditionToken) {
		this.syncSignInConditionToken = syncSignInConditionToken;
	}
}
