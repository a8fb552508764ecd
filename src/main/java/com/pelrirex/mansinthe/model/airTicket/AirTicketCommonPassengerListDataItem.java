/*
 * Wraps a list of full Passenger objects, the same type used inside orders, so an entry can be
 * marked selected and reused without conversion.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The user's stored common passengers.
 */
public class AirTicketCommonPassengerListDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1684468862973413359L;
	private List<Passenger> list;

	public List<Passenger> getList() {
		return list;
	}
}
