/*
 * Wraps one AirTicketData payload on top of ModelCustom; data stays null until setData runs.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

public class AirTickets extends ModelCustom  {


	private AirTicketData data;


	public AirTicketData getData() {
		return data;
	}

	public void setData(AirTicketData data) {
		this.data = data;
	}

	
}
