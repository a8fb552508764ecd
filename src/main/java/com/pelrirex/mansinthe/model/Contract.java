/*
 * Declares no fields beyond what JsonBaseModel gives; only the number of parsed instances carries
 * meaning.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One attachment of a project in an order; callers only test whether any are present.
 */
public class Contract extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2760379755050306138L;
}
