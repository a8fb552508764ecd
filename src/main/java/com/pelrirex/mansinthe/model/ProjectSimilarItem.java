/*
 * Read-only pair of id and title, parsed inside the projectSimilar list of ProjectData; neither
 * field has a setter.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * A similar project linked from a project page.
 */
public class ProjectSimilarItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -2187365988141514495L;
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
