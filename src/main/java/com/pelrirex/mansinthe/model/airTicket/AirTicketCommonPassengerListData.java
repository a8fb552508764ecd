/*
 * ModelCustom wrapper whose data field holds one AirTicketCommonPassengerListDataItem rather than
 * a list; data stays null until setData is called.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

public class AirTicketCommonPassengerListData extends ModelCustom{
	private AirTicketCommonPassengerListDataItem data;

	public AirTicketCommonPassengerListDataItem getData() {
		return data;
	}

	public void setData(AirTicketCommonPassengerListDataItem data) {
		this.data = data;
	}
	
	
}
