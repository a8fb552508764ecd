/*
 * Holds one ProjectData payload on the ModelCustom base, with its own fixed serial ID for Java
 * serialization.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

public class Project extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 5594327027762347159L;
	private ProjectData data;

	public ProjectData getData() {
		return data;
	}

	public void setData(ProjectData data) {
		this.data = data;
	}

}
