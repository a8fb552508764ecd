/*
 * Mutable user profile with a setter for every field, so edits and binding changes can be stored
 * on the same object. Binding states are separate strings, one per service plus a general binding
 * field, and nothing here keeps them consistent with each other.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * The signed-in user; token is the session secret that signs every request.
 */
public class UserInfoBindModelDataUser extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -129431007058451231L;
	private String uid;
	private String name;
	private String avatar;
	/**
	 * A plain string with a public setter; replacing it changes the session value seen by anything
	 * that reads this object afterwards.
	 */
	private String token;
	private String phone;
	private String qq;
	private String contactName;
	private String bindQQ;
	private String bindWechat;
	private String bindWeibo;
	/**
	 * Kept apart from the three per-service flags; each is its own string, and every setter
	 * changes one field without touching the others.
	 */
	private String binding;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getBindQQ() {
		return bindQQ;
	}

	public void setBindQQ(String bindQQ) {
		this.bindQQ = bindQQ;
	}

	public String getBindWechat() {
		return bindWechat;
	}

	public void setBindWechat(String bindWechat) {
		this.bindWechat = bindWechat;
	}

	public String getBindWeibo() {
		return bindWeibo;
	}

	public void setBindWeibo(String bindWeibo) {
		this.bindWeibo = bindWeibo;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}
}
