package com.pelrirex.mansinthe.callbacks;

/**
 * Shows the refund state of a flight passenger; AppUtils.handleRefundStat calls one method, with
 * true for a refund (codes 1, 3, -1, -3) and false for a voided ticket (2, 4, -2, -4).
 */
public interface VisibilityCallback {
	void onRefundFailed(boolean isVisibility);

	void onRefundSuccess(boolean isVisibility);

	void onRefundRejected(boolean isVisibility);

	void onRefundOngoing(boolean isVisibility);
}
