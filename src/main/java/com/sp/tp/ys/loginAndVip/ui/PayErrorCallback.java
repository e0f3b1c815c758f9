/*
 * Handles a failed order-check call. While the activity's retry count is above zero, it decrements
 * the count and posts PayErrorRetryTask on the top bar after one second. At zero, it sets the
 * current user's VIP flag, selected VIP type, order number and open-failed flag, then passes that
 * user to VipActivity.updateUser.
 */
package com.sp.tp.ys.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.util.VipTypeCodec;
import com.sp.tp.ys.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class PayErrorCallback<T> implements Consumer<Throwable> {

	final VipActivity activity;

	final String orderNo;

	PayErrorCallback(VipActivity activity, String orderNo) {
		this.activity = activity;
		this.orderNo = orderNo;
	}

	@Override
	public final void accept(Throwable throwable) {
		VipActivity.hideProgress(activity);
		// This uses the same count as PayCheckCallback, so error responses and thrown failures
		// draw on one shared budget.
		if (VipActivity.getRetryCount(activity) > 0) {
			VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
			((QMUITopBarLayout) activity.findViewCached(ViewIds.topBar))
					.postDelayed(new PayErrorRetryTask(this), 1000L);
		} else {
			VipActivity.hideProgress(activity);
			User user = UserManager.getInstance().getCurUser();
			user.setIsVip(1);
			user.setVipType(VipTypeCodec.toVipType(VipActivity.getSelectedVip(activity)));
			user.setOrderNo(orderNo);
			user.setOpenVipFaild(true);
			VipActivity.updateUser(activity, user);
		}
	}
}
