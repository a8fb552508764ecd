/*
 * Read-only pair of a QQ access token and an openid; the field names keep the JSON keys,
 * underscore included, so a name-based mapping fills them.
 */
package com.pelrirex.mansinthe.model.login;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * QQ sign-in result.
 */
public class QQAccessToken extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 629514088238418374L;
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
