/*
 * ModelCustom wrapper carrying a SendMsgSuccessedData payload in data, null until set.
 */
package com.pelrirex.mansinthe.model;

public class SendMsgSuccessed extends ModelCustom{
	private SendMsgSuccessedData data;

	public SendMsgSuccessedData getData() {
		return data;
	}

	public void setData(SendMsgSuccessedData data) {
		this.data = data;
	}
	
}
