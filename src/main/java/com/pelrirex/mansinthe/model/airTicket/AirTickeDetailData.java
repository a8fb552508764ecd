/*
 * ModelCustom wrapper whose data field holds a single AirTicketDataItem flight record, null until
 * set.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

public class AirTickeDetailData extends ModelCustom {
	private AirTicketDataItem data;

	public AirTicketDataItem getData() {
		return data;
	}

	public void setData(AirTicketDataItem data) {
		this.data = data;
	}

}
