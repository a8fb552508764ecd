package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * A flight order in full: amounts, contact, deadline, the flight with its passengers and the
 * counselor, if any.
 */
public class AirTicketOrderDetailData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1634311656173582300L;
	private String id;
	private String stat;
	private String totalPrice;
	private String rebate;
	private String refundPrice;
	private String relateID;
	private String relationName;
	private String relationMobile;
	private String paymentDeadline;
	private CounselorDataItem consultant;
	private Flight flight;

	public String getId() {
		return id;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getRefundPrice() {
		return refundPrice;
	}

	public String getRelateID() {
		return relateID;
	}

	public String getRelationName() {
		return relationName;
	}

	public String getRelationMobile() {
		return relationMobile;
	}

	public String getPaymentDeadline() {
		return paymentDeadline;
	}

	public CounselorDataItem getConsultant() {
		return consultant;
	}

	public Flight getFlight() {
		return flight;
	}
}
