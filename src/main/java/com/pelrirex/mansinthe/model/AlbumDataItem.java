/*
 * One album photo parsed from JSON. Identity and file fields are read-only, while likeNum and
 * favored have setters, so a like can be shown by changing the object after parsing.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One album photo; thumbnail/grid/full URLs are imgUrlBase + url + "_s|_m|_b." + ext.
 */
public class AlbumDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 354869419883838810L;
	private String id;
	private String name;
	private String url;
	/**
	 * The extension goes after the size suffix; for example, url "a1" with ext "jpg" gives
	 * imgUrlBase + "a1_s.jpg".
	 */
	private String ext;
	private String likeNum;
	private String favored;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getExt() {
		return ext;
	}

	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getFavored() {
		return favored;
	}

	public void setFavored(String favored) {
		this.favored = favored;
	}
}
