/*
 * Pairs a guest name with its hint text; both are fixed at construction because neither has a
 * setter.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One guest name on a hotel booking, with the hint shown while it is empty.
 */
public class HotelPersonInfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2313016261110087338L;
	private String name;
	private String hit;

	/**
	 * Either argument may be empty or null; nothing here checks them.
	 */
	public HotelPersonInfo(String name, String hit) {
		this.name = name;
		this.hit = hit;
	}

	public String getName() {
		return name;
	}

	public String getHit() {
		return hit;
	}
}
