/*
 * Pairs the code and msg from ModelCustom with one ServiceData payload, exposed only through a
 * getter.
 */
package com.pelrirex.mansinthe.model;

/**
 * Wrapper around one ServiceData payload (trip_consultant::trip_plan_list).
 */
public class Service extends ModelCustom {
	private static final long serialVersionUID = -2061327405558402657L;
	private ServiceData data;

	public ServiceData getData() {
		return data;
	}
}
