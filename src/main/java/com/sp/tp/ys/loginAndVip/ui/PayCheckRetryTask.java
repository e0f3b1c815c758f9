/*
 * Runs one delayed retry by calling VipActivity.checkOrder with the posting PayCheckCallback's
 * activity and order number.
 */
package com.sp.tp.ys.loginAndVip.ui;

final class PayCheckRetryTask implements Runnable {

	private final PayCheckCallback callback;

	PayCheckRetryTask(PayCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		VipActivity.checkOrder(callback.activity, callback.orderNo);
	}

}
