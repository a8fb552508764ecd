package com.pelrirex.mansinthe.callbacks;

/**
 * Lets a screen ask its host to show or hide parts of the title bar.
 */
public interface VisibilityCallback {
	void setTitleVisible(boolean isVisible);

	void setBackVisible(boolean isVisible);

	void setMenuVisible(boolean isVisible);

	void setSearchVisible(boolean isVisible);
}
