/*
 * Read-only picture entry with a display name and an image URL; ResHotelPictureInfo.DataEntity
 * holds a page of these.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One hotel picture.
 */
public class HotelPictureInfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1749859013914001093L;
	private String picName;
	private String picUrl;

	public String getPicName() {
		return picName;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
