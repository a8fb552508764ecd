/*
 * A single read-only field, msgid, with no setter, so only parsing fills it.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Server id of a message just sent.
 */
public class SendMsgSuccessedData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 3978541788059792958L;
	private String msgid;

	public String getMsgid() {
		return msgid;
	}
}
