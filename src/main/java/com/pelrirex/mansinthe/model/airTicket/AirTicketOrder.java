/*
 * Serializable ModelCustom wrapper whose data field holds an AirTicketOrderData payload; data
 * stays null until setData is called.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class AirTicketOrder extends ModelCustom implements Serializable{
	private static final long serialVersionUID = 3436647544649504742L;
	private AirTicketOrderData data;

	public AirTicketOrderData getData() {
		return data;
	}

	public void setData(AirTicketOrderData data) {
		this.data = data;
	}

}
