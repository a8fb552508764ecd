/*
 * Read-only WeChat token and openid; access_token keeps the underscore of its JSON key so
 * name-based parsing fills it.
 */
package com.pelrirex.mansinthe.model.login;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * WeChat access token answer.
 */
public class WXAccessToken extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 772186156151443402L;
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
