/*
 * One read-only string, the new avatar address, which a caller can copy into a profile through
 * UserInfoBindModelDataUser.setAvatar.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * URL of the avatar just uploaded.
 */
public class UploadAvatarData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 4531548395927178134L;
	private String avatar;

	public String getAvatar() {
		return avatar;
	}
}
