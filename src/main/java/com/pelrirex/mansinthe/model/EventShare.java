/*
 * Read-only: all four strings can be set only by parsing, since no setters exist, and ProjectData
 * carries one of these as its share field.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Share card: title, text, link and the button text.
 */
public class EventShare extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 638989807905722234L;
	private String title;
	private String content;
	private String link;
	private String btn;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getBtn() {
		return btn;
	}
}
