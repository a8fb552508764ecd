/*
 * Serializable record of one image file path and its selected flag, plus checked, scale and
 * queueIndex values that default to false, 0 and 0.
 */
package com.pelrirex.mansinthe.activities.utils;

import java.io.Serializable;

public class PhotoItem implements Serializable {
	private String path;
	/**
	 * ImageAdapter and PhotosMultipleActivity both read and flip this flag to show and track
	 * picks.
	 */
	private boolean selected = false;
	private boolean checked = false;
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getQueueIndex() {
		return queueIndex;
	}

	public void setQueueIndex(int queueIndex) {
		this.queueIndex = queueIndex;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	private float scale = 0f;
	private int queueIndex = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
}
