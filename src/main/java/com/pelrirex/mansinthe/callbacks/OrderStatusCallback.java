package com.pelrirex.mansinthe.callbacks;

/**
 * One callback per flight order status; AppUtils.dispatchOrderStatus(String, ...) calls the one
 * that matches the order's stat.
 */
public interface OrderStatusCallback {
	/** -5 */
	void onRefundFail();

	/** 5 */
	void onRefundSuccess();

	/** 4 */
	void onRefunding();

	/** -3: cancelled */
	void onClosed();

	/** 8 */
	void onFail();

	/** 3: tickets issued */
	void onSuccess();

	/** -4 */
	void onTimeout();

	/** -2 */
	void onPayFail();

	/** 2: paid, waiting for the tickets */
	void onWaitDraft();

	/** 1 */
	void onWaitPay();
}
