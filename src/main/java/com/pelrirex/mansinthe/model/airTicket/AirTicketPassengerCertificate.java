/*
 * Wraps a single certificate name, set once through the constructor; with no setter, the name
 * cannot change after the object is built.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One certificate type a passenger can travel with.
 */
public class AirTicketPassengerCertificate extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3427738608906933143L;
	private String name;

	public AirTicketPassengerCertificate(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
