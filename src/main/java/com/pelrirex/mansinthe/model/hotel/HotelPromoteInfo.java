/*
 * Declares no fields of its own, so a parser filling it maps no promotion values onto it.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One promotion of a rate plan; nothing reads its fields.
 */
public class HotelPromoteInfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -4011438574273934803L;
}
