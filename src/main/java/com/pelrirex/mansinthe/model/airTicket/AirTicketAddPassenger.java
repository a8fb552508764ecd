/*
 * Response wrapper holding an AirTicketAddPassengerData payload in its data field; data stays null
 * until setData runs.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

/**
 * 航旅添加乘机人
 */
public class AirTicketAddPassenger extends ModelCustom {
	private AirTicketAddPassengerData data;

	public AirTicketAddPassengerData getData() {
		return data;
	}

	public void setData(AirTicketAddPassengerData data) {
		this.data = data;
	}

}
