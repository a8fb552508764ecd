/*
 * Read-only list of results for one flight search; it stays null when the reply carries no list.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Flights found for one search.
 */
public class AirTicketData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -338323427581413529L;
	private List<AirTicketDataItem> list;

	public List<AirTicketDataItem> getList() {
		return list;
	}
}
