/*
 * Read-only name and avatar, parsed as the traveler field of ProjectData; neither field has a
 * setter.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * The traveller of a project.
 */
public class TouristItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -313087759549562573L;
	private String name;
	private String avatar;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
