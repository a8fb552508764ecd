/*
 * Holds one read-only id string; Passenger.setId takes the same type, so the value can be copied
 * across unchanged.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Id the server gave a newly stored passenger.
 */
public class AirTicketAddPassengerData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2373141041421926340L;
	private String id;

	public String getId() {
		return id;
	}
}
