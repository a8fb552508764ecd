/*
 * Holder that pairs the ModelCustom base with one AlbumData payload.
 */
package com.pelrirex.mansinthe.model;

public class Album extends ModelCustom {
	private AlbumData data;

	public AlbumData getData() {
		return data;
	}

	public void setData(AlbumData data) {
		this.data = data;
	}
}
