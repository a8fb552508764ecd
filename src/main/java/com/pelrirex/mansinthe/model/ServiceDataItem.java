/*
 * Read-only project card for a counselor's list, except favors, which has a setter so the count
 * can change on the object after parsing.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One project a counselor served; visibility "0" means locked.
 */
public class ServiceDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1539328480201272780L;
	private String projectId;
	private String projectName;
	private String favors;
	private String views;
	private String avatar;
	private String imgUrl;
	/**
	 * Kept as a string, so a test for "0" must match that text exactly; no numeric parsing happens
	 * here.
	 */
	private String visibility;

	public String getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getFavors() {
		return favors;
	}

	public void setFavors(String favors) {
		this.favors = favors;
	}

	public String getViews() {
		return views;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getVisibility() {
		return visibility;
	}
}
