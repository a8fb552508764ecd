/*
 * Groups plain Strings (planID, hint, receivedGWCount) with three nested models, EventShare,
 * EventLink and UserInfoBindModelDataUser, each returned as the same reference the setter stored.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * 发布行程之后返回 发布id等信息
 */
public class PublishRetData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = -583051804220062529L;

	private String planID;// 发布id

	private String hint; // 提示文字

	/**
	 * The count is kept as text, so parse it before doing arithmetic.
	 */
	private String receivedGWCount;

	/**
	 * The nested models must also be serializable at runtime, or Java serialization of this object
	 * fails with NotSerializableException.
	 */
	private EventShare share; // 分享数据

	/**
	 * Separate from share: the two hold different types and are set independently.
	 */
	private EventLink event;

	private UserInfoBindModelDataUser userinfo; // 用户信息

	public UserInfoBindModelDataUser getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfoBindModelDataUser userinfo) {
		this.userinfo = userinfo;
	}

	public String getReceivedGWCount() {
		return receivedGWCount;
	}

	public void setReceivedGWCount(String receivedGWCount) {
		this.receivedGWCount = receivedGWCount;
	}

	public String getPlanID() {
		return planID;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public EventShare getShare() {
		return share;
	}

	public void setShare(EventShare share) {
		this.share = share;
	}

	public EventLink getEvent() {
		return event;
	}

	public void setEvent(EventLink event) {
		this.event = event;
	}
}
