/*
 * Adds the reviews payload to the code and msg it inherits from ModelCustom; data has only a
 * getter.
 */
package com.pelrirex.mansinthe.model;

/**
 * Wrapper around one CommentData payload (trip_consultant::reviews).
 */
public class Comment extends ModelCustom {
	private static final long serialVersionUID = -4080531540826702943L;
	private CommentData data;

	public CommentData getData() {
		return data;
	}
}
