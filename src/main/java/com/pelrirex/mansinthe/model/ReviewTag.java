/*
 * Wrapper extending ModelCustom whose data field holds an AlbumData payload.
 */
package com.pelrirex.mansinthe.model;

public class ReviewTag extends ModelCustom {
	private AlbumData data;

	public AlbumData getData() {
		return data;
	}

	public void setData(AlbumData data) {
		this.data = data;
	}
	
	
}
