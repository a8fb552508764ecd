/*
 * Two read-only strings parsed from the reply: the label shown on a button and the target that
 * button opens.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Button text and link shown after a plan is published.
 */
public class EventLink extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 43849739369348208L;
	private String btn;
	private String link;

	public String getBtn() {
		return btn;
	}

	public String getLink() {
		return link;
	}
}
