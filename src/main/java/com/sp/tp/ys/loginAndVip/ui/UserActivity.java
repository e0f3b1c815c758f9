/*
 * Shows the signed-in user's profile and membership state and handles the screen's actions.
 * initData sets up the top bar, registers the VIP launcher and renders the user and VIP sections
 * from UserManager's current user. userBtnClick dispatches clicks by comparing the clicked view
 * with cached views: change password, open the VIP screen, log out, or delete the account after a
 * confirmation dialog. Logging out and a successful deletion both clear the session, post a
 * UserEvent on EventBus and close the activity.
 */
package com.sp.tp.ys.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.util.VipTypeCodec;
import com.sp.tp.ys.loginAndVip.model.AdConfigModel;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.model.UserEvent;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class UserActivity extends BaseActivity {

	/**
	 * Set in initData and null until then, which userBtnClick checks before launching.
	 */
	private ActivityResultLauncher<Intent> vipLauncher;

	private void confirmDeleteAccount() {
		requestDeleteAccount();
	}

	private void hideProgress() {
		dismissTip();
	}

	private void refreshVipInfo() {
		renderVipInfo();
	}

	/**
	 * Sends the current user's credentials to the delete-account endpoint while a progress tip is
	 * shown; both the success and error callbacks dismiss the tip. Assumes a current user exists,
	 * since its getters are called directly.
	 */
	private void requestDeleteAccount() {
		showTip("");
		// RxLife.toMain delivers the result on the main thread and ties the subscription to this
		// activity's lifecycle, so the callbacks can touch views and call finish().
		RxHttpFormParam params = RxHttp.postForm("api/delAccount");
		User user = UserManager.getInstance().getCurUser();
		params.add("username", user.getUsername());
		params.add("appid", "YOUR_APP_ID");
		params.add("password", UserManager.getInstance().getCurUser().getPassword());

		((ObservableLife) params.asClass(AdConfigModel.class)
				.to(RxLife.toMain(this)))
				.subscribe(new Consumer<AdConfigModel>() {
					@Override
					public final void accept(AdConfigModel model) {
						hideProgress();
						// Only code 200 counts as success; any other code leaves the session
						// intact and keeps the screen open.
						if (model.getCode() == 200) {
							UserManager.getInstance().logout();
							EventBus.getDefault().post(new UserEvent());
							Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public final void accept(Throwable it) {
						hideProgress();
						Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Asks for confirmation before deleting the account: the first action only dismisses, and the
	 * second dismisses and then starts the request.
	 */
	private void showCancelVipDialog() {
		new QMUIDialog.MessageDialogBuilder(context).setMessage(
				"1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
				.addAction("取消", DismissDialogListener.INSTANCE)
				.addAction("注销", new QMUIDialogAction.ActionListener() {
					@Override
					public final void onClick(QMUIDialog dialog, int i) {
						dialog.dismiss();
						confirmDeleteAccount();
					}
				}).show();
	}

	private void updateUserInfo() {
		User user = UserManager.getInstance().getCurUser();
		RelativeLayout changePasswordLayout;
		int visibility;
		// Login type "1" puts the username in both fields and shows the change-password row (0 is
		// View.VISIBLE). Any other type, including null, shows the nickname and hides the row (8
		// is View.GONE).
		if ("1".equals(user.getLoginType())) {
			TextView nameView = (TextView) findViewCached(ViewIds.username);
			nameView.setText(user.getUsername());
			TextView nickView = (TextView) findViewCached(ViewIds.nick);
			nickView.setText(user.getUsername());
			changePasswordLayout = (RelativeLayout) findViewCached(ViewIds.changePassword);
			visibility = 0;
		} else {
			TextView nameView = (TextView) findViewCached(ViewIds.username);
			nameView.setText(user.getNickName());
			TextView nickView = (TextView) findViewCached(ViewIds.nick);
			nickView.setText(user.getNickName());
			changePasswordLayout = (RelativeLayout) findViewCached(ViewIds.changePassword);
			visibility = 8;
		}
		changePasswordLayout.setVisibility(visibility);
	}

	/**
	 * The limit-day row is shown or hidden only for members whose type is not "0"; in every other
	 * case it keeps its previous visibility.
	 */
	private void renderVipInfo() {
		User user = UserManager.getInstance().getCurUser();
		if (UserManager.getInstance().isVip()) {
			TextView continueVipView = (TextView) findViewCached(ViewIds.continueVip);
			continueVipView.setVisibility(8);
			TextView vipStateView = (TextView) findViewCached(ViewIds.vipState);
			vipStateView.setText("已开通会员");
			TextView vipTypeView = (TextView) findViewCached(ViewIds.vipType);
			vipTypeView.setText(VipTypeCodec.getTypeName(user.getVipType()));
			// Type "0" shows the long-term label instead of a day count. Otherwise a null or empty
			// vipDay hides the row, while vipDay "30" shows the row with "30".
			if ("0".equals(user.getVipType())) {
				TextView vipDaysView = (TextView) findViewCached(ViewIds.vipAvailableDays);
				vipDaysView.setText("长期");
			} else if (TextUtils.isEmpty(user.getVipDay())) {
				RelativeLayout limitDayLayout = (RelativeLayout) findViewCached(ViewIds.limitDayLayout);
				limitDayLayout.setVisibility(8);
			} else {
				RelativeLayout limitDayLayout = (RelativeLayout) findViewCached(ViewIds.limitDayLayout);
				limitDayLayout.setVisibility(0);
				TextView vipDaysView = (TextView) findViewCached(ViewIds.vipAvailableDays);
				vipDaysView.setText(user.getVipDay());
			}
		} else {
			TextView continueVipView = (TextView) findViewCached(ViewIds.continueVip);
			continueVipView.setVisibility(0);
			TextView vipStateView = (TextView) findViewCached(ViewIds.vipState);
			vipStateView.setText("未开通会员");
			TextView vipTypeView = (TextView) findViewCached(ViewIds.vipType);
			vipTypeView.setText("普通用户");
			TextView vipDaysView = (TextView) findViewCached(ViewIds.vipAvailableDays);
			vipDaysView.setText("0");
		}
	}

	@Override
	protected void initData() {
		QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
		topBar.setTitle("个人中心");
		topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						finish();
					}
				});

		// AndroidX accepts this registration only before the activity is started, so initData must
		// run that early. -1 is RESULT_OK, so only an OK result from the VIP screen redraws the
		// VIP section.
		vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public final void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == -1) {
							refreshVipInfo();
						}
					}
				});

		updateUserInfo();
		renderVipInfo();
	}

	/**
	 * Maps view id to view and is created lazily on the first lookup.
	 */
	private HashMap viewCache;

	public View findViewCached(int id) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		// A null result is stored but still counts as a miss, so the next call searches the
		// hierarchy again.
		View view = (View) viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	/**
	 * Checks run in order and at most one branch acts; a view matching none of the four ids is
	 * ignored.
	 */
	public final void userBtnClick(View view) {
		if (view.equals(findViewCached(ViewIds.changePassword))) {
			AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
			return;
		}
		if (view.equals(findViewCached(ViewIds.continueVip))) {
			ActivityResultLauncher<Intent> launcher = this.vipLauncher;
			if (launcher != null) {
				launcher.launch(new Intent(this, VipActivity.class));
			}
			return;
		}
		// Logout makes no server call: it clears the local session, notifies subscribers and
		// closes the screen.
		if (view.equals(findViewCached(ViewIds.logout))) {
			UserManager.getInstance().logout();
			EventBus.getDefault().post(new UserEvent());
			Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (view.equals(findViewCached(ViewIds.deleteAccount))) {
			showCancelVipDialog();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_activity_userinfo;
	}
}
