/*
 * Runs one delayed retry by calling VipActivity.checkOrder with the posting PayErrorCallback's
 * activity and order number.
 */
package com.sp.tp.ys.loginAndVip.ui;

final class PayErrorRetryTask implements Runnable {

	private final PayErrorCallback callback;

	PayErrorRetryTask(PayErrorCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		VipActivity.checkOrder(callback.activity, callback.orderNo);
	}
}
