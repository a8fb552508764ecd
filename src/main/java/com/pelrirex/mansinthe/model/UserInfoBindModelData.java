/*
 * Payload describing a binding result: a String flag existedBindedConsultant, the bound consultant
 * as a MyCounselorsDataItem and the user as a UserInfoBindModelDataUser. The three fields are set
 * separately, so nothing here keeps the flag consistent with whether bindedConsultant is null.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;

import java.io.Serializable;

public class UserInfoBindModelData extends JsonBaseModel implements Serializable{
	
	private static final long serialVersionUID = -583051804220062529L;
	private String existedBindedConsultant;
	private MyCounselorsDataItem bindedConsultant;
	private UserInfoBindModelDataUser user;
	public String getExistedBindedConsultant() {
		return existedBindedConsultant;
	}
	public void setExistedBindedConsultant(String existedBindedConsultant) {
		this.existedBindedConsultant = existedBindedConsultant;
	}
	public MyCounselorsDataItem getBindedConsultant() {
		return bindedConsultant;
	}
	public void setBindedConsultant(MyCounselorsDataItem bindedConsultant) {
		this.bindedConsultant = bindedConsultant;
	}
	public UserInfoBindModelDataUser getUser() {
		return user;
	}
	public void setUser(UserInfoBindModelDataUser user) {
		this.user = user;
	}
	
}
