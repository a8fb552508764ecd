/*
 * Response holder for the discovery page, carrying one ExploreData payload on the ModelCustom base
 * and serializable as a whole.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 发现页数据
 */
public class Explore extends ModelCustom implements Serializable {

	private static final long serialVersionUID = -6806231932507613195L;

	private ExploreData data;

	public ExploreData getData() {
		return data;
	}

	public void setData(ExploreData data) {
		this.data = data;
	}
}
