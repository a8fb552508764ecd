/*
 * Serializable ModelCustom wrapper whose data field holds a UserInfoBindModelData payload; data
 * stays null until setData is called.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

public class UserInfoBindModel extends ModelCustom implements Serializable{
	private static final long serialVersionUID = 2242221371642172402L;
	private UserInfoBindModelData data;

	public UserInfoBindModelData getData() {
		return data;
	}

	public void setData(UserInfoBindModelData data) {
		this.data = data;
	}
}
