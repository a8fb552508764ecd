/*
 * Wraps one AirTicketOrderDetailData payload on top of ModelCustom; data is null until setData is
 * called, and getData returns the stored reference itself.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class AirTicketOrderDetail extends ModelCustom implements Serializable{
	
	private static final long serialVersionUID = 6812863793668016520L;
	
	private AirTicketOrderDetailData data;

	public AirTicketOrderDetailData getData() {
		return data;
	}

	public void setData(AirTicketOrderDetailData data) {
		this.data = data;
	}


}
