/*
 * Slim passenger sent with a flight order: it carries only an id and insurance codes, not whole
 * Insurance objects.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A passenger as sent in a flight order: id and the codes of the insurances chosen.
 */
public class LocalPassenger extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2448628326059211078L;
	private String id;
	/**
	 * Declared as ArrayList, so the getter and setter need that concrete type; it stays null until
	 * it is set.
	 */
	private ArrayList<String> insurances;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getInsurances() {
		return insurances;
	}

	public void setInsurances(ArrayList<String> insurances) {
		this.insurances = insurances;
	}
}
