/*
 * Collects the profile of a third-party account. It is either parsed directly from WeChat userinfo
 * JSON or filled field by field through the setters when the data comes from QQ or Weibo. The
 * setters cover the fields such a mapping writes; fields without a setter only get a value through
 * parsing.
 */
package com.pelrirex.mansinthe.model.login;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * A third-party account (WeChat userinfo JSON, or filled from QQ/Weibo) to sign in with.
 */
public class BindOauthUserinfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -2755415745167939497L;
	private String openid;
	/**
	 * No setter, so unionid only comes from parsed JSON; a profile filled through setters leaves
	 * it unset.
	 */
	private String unionid;
	private String nickname;
	private String headimgurl;
	private String sex;
	/**
	 * Like unionid, country has no setter and is filled only by parsing.
	 */
	private String country;
	private String province;
	private String city;
	private String language;
	/**
	 * Written through setBirthYear; this class has no getter for it.
	 */
	private String birthYear;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}
}
