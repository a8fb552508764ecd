/*
 * Three read-only score strings, named type1 to type3 like the per-review scores in
 * CommentDataItem, so fields with the same name line up across both classes.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Average of the three review scores.
 */
public class CommentDataScore extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 4321471115424687030L;
	private String type1;
	private String type2;
	private String type3;

	public String getType1() {
		return type1;
	}

	public String getType2() {
		return type2;
	}

	public String getType3() {
		return type3;
	}
}
