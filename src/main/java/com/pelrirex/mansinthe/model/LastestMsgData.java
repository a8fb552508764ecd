/*
 * Both lists can be null when the reply leaves them out, so callers should check before looping
 * over them. time stays a string and is not parsed here.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.db.Notice;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * New notices and chats since the last fetch, and the server time to fetch from next.
 */
public class LastestMsgData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1573223599875496313L;
	private List<Notice> notice;
	private List<Chat> msg;
	private String time;

	public List<Notice> getNotice() {
		return notice;
	}

	public List<Chat> getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}
}
