/*
 * JsonBaseModel payload wrapping a single ReviewTagDataItem under data, unlike the list form in
 * ReviewTagData; data stays null until set.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class ReviewTagRetData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2991243641502331769L;
	private ReviewTagDataItem data;

	public ReviewTagDataItem getData() {
		return data;
	}

	public void setData(ReviewTagDataItem data) {
		this.data = data;
	}
}
