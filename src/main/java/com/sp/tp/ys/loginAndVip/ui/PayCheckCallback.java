/*
 * Handles the response of an order check. On code 200 it uses the user from the response and
 * copies over the current user's password. Otherwise it spends one retry and posts
 * PayCheckRetryTask on the top bar one second later. With no retries left, it marks the current
 * user with the selected VIP type, the order number and the open-failed flag. Both non-retry paths
 * end in VipActivity.updateUser.
 */
package com.sp.tp.ys.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.util.VipTypeCodec;
import com.sp.tp.ys.loginAndVip.model.ApiModel;
import com.sp.tp.ys.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class PayCheckCallback<T> implements Consumer<ApiModel> {

	final VipActivity activity;

	final String orderNo;

	PayCheckCallback(VipActivity activity, String orderNo) {
		this.activity = activity;
		this.orderNo = orderNo;
	}

	@Override
	public final void accept(ApiModel model) {
		VipActivity.hideProgress(activity);
		User user;
		if (model.getCode() == 200) {
			user = model.getObj();
			User curUser = UserManager.getInstance().getCurUser();
			user.setPassword(curUser.getPassword());
		} else {
			// The retry count lives on the activity and PayErrorCallback reads it too. For
			// example, a count of 2 posts a retry here and leaves 1.
			if (VipActivity.getRetryCount(activity) > 0) {
				VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
				((QMUITopBarLayout) activity.findViewCached(ViewIds.topBar))
						.postDelayed(new PayCheckRetryTask(this), 1000L);
				return;
			}
			VipActivity.hideProgress(activity);
			user = UserManager.getInstance().getCurUser();
			user.setIsVip(1);
			user.setVipType(VipTypeCodec.toVipType(VipActivity.getSelectedVip(activity)));
			user.setOrderNo(orderNo);
			user.setOpenVipFaild(true);
		}
		VipActivity.updateUser(activity, user);
	}
}
