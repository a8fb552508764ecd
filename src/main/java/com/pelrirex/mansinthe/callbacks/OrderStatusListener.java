package com.pelrirex.mansinthe.callbacks;

/**
 * One callback per custom-trip order status; AppUtils.dispatchOrderStatus(int, ...) calls the one
 * that matches the code from AppUtils.getTravelTypeCode.
 */
public interface OrderStatusListener {
	/** 21: waiting for a counselor */
	void onWaiting();

	/** 22: the counselor is designing the project */
	void onDesigning();

	/** 23: project waits for the user's confirmation */
	void onProjectConfirm();

	/** 26 / 30: trip under way or done, to be confirmed */
	void onTripDone();

	/** 24: pay in full */
	void onPayAll();

	/** 25: pay the deposit */
	void onPayDeposit();

	/** 27: pay the balance */
	void onPayBalance();

	/** 28: to evaluate */
	void onComment();

	/** 29: finished */
	void onSuccess();

	/** 201-299: closed */
	void onClosed();

	/** 60: the chosen counselor is confirming */
	void onCounselorConfirming();
}
