/*
 * Read-only QQ profile whose field names match its JSON keys; the values are copied into a
 * BindOauthUserinfo through that class's setters.
 */
package com.pelrirex.mansinthe.model.login;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * QQ user info.
 */
public class QQUserinfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2875813962327910372L;
	private String nickname;
	private String gender;
	/**
	 * Renaming this field breaks the mapping from the JSON key of the same name.
	 */
	private String figureurl_qq_2;
	private String province;
	private String city;
	private String year;

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getYear() {
		return year;
	}
}
