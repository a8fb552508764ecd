/*
 * Adds the refund amount, contact and payment deadline to the list row, so a detail screen reads
 * the shared fields through the inherited getters. Every added value is read-only once parsed.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.CounselorDataItem;

/**
 * A flight order in full: what the list row holds, plus the amounts, contact, deadline and the
 * counselor, if any.
 */
public class AirTicketOrderDetailData extends AirTicketOrderDataItem {
	private static final long serialVersionUID = 1634311656173582300L;
	private String refundPrice;
	private String relateID;
	private String relationName;
	private String relationMobile;
	/**
	 * Kept as the raw string from the server; any parsing into a time is left to the caller.
	 */
	private String paymentDeadline;
	private CounselorDataItem consultant;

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
}
