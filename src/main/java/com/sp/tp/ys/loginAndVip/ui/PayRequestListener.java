/*
 * Receives the pay request's result code and message on whatever thread calls it. It hands them to
 * PayResultTask on the activity's UI thread.
 */
package com.sp.tp.ys.loginAndVip.ui;

import com.sp.tp.ys.loginAndVip.wechatpay.OnRequestListener;

final class PayRequestListener implements OnRequestListener {

	final VipActivity activity;

	final String orderNo;

	PayRequestListener(VipActivity activity, String orderNo) {
		this.activity = activity;
		this.orderNo = orderNo;
	}

	@Override
	public final void onCallback(int code, String message) {
		activity.runOnUiThread(new PayResultTask(this, code, message));
	}
}
