/*
 * Holds one review parsed from JSON with no setters, so a review is read-only once built;
 * ResHotelDiscussInfo.DataEntity holds a page of these.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One hotel review.
 */
public class HotelDiscussInfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 318673220793792600L;
	private String userName;
	private String createTime;
	private String discussTitle;
	private String discussContent;

	public String getUserName() {
		return userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDiscussTitle() {
		return discussTitle;
	}

	public String getDiscussContent() {
		return discussContent;
	}
}
