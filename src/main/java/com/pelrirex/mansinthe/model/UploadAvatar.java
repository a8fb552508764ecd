/*
 * ModelCustom wrapper carrying an UploadAvatarData payload in data, null until set.
 */
package com.pelrirex.mansinthe.model;

public class UploadAvatar extends ModelCustom {
	private UploadAvatarData data;
	
	public UploadAvatarData getData() {
		return data;
	}
	public void setData(UploadAvatarData data) {
		this.data = data;
	}

	
}
