/*
 * Tag with a changeable vote state: id and tag are read-only, while count and favored have setters
 * so a vote can update the object in place.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One review tag with its vote count and whether the viewer voted for it.
 */
public class ReviewTagDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 3533932287148226224L;
	private String id;
	private String tag;
	/**
	 * A string, so changing the count locally means parsing it, adjusting it and storing it back;
	 * for example, "4" becomes "5".
	 */
	private String count;
	private String favored;

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFavored() {
		return favored;
	}

	public void setFavored(String favored) {
		this.favored = favored;
	}
}
