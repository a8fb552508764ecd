/*
 * Serializable ModelCustom wrapper carrying an AirTicketOrderCommitRetData payload in data. It
 * uses the same serialVersionUID number as AirTicketOrder, but the two classes stay distinct for
 * serialization.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.ModelCustom;

import java.io.Serializable;

public class AirTicketOrderCommitRet extends ModelCustom  implements Serializable {
	private static final long serialVersionUID = 3436647544649504742L;
	private AirTicketOrderCommitRetData data;
	public AirTicketOrderCommitRetData getData() {
		return data;
	}

	public void setData(AirTicketOrderCommitRetData data) {
		this.data = data;
	}

}
