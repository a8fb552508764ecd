/*
 * An id and name pair listed in RoomInfo's validList; the id is 0 and the name null until set.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class ValidInfo extends JsonBaseModel {
	private int validId;
	private String validName;
	
	public int getValidId() {
		return validId;
	}
	public void setValidId(int validId) {
		this.validId = validId;
	}
	public String getValidName() {
		return validName;
	}
	public void setValidName(String validName) {
		this.validName = validName;
	}
}
