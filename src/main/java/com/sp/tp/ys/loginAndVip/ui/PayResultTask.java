/*
 * Acts on a pay result on the UI thread. Code 0 starts an order check for the listener's order
 * number. Any other code hides the progress and shows the message as an error tip on the top bar.
 */
package com.sp.tp.ys.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.ViewIds;

final class PayResultTask implements Runnable {

	private final PayRequestListener listener;

	final int code;

	final String message;

	PayResultTask(PayRequestListener listener, int code, String message) {
		this.listener = listener;
		this.code = code;
		this.message = message;
	}

	@Override
	public final void run() {
		if (code == 0) {
			VipActivity.checkOrder(listener.activity, listener.orderNo);
		} else {
			VipActivity.hideProgress(listener.activity);
			VipActivity.showErrorTip(listener.activity, (QMUITopBarLayout)
					listener.activity.findViewCached(ViewIds.topBar), message);
		}
	}

}
