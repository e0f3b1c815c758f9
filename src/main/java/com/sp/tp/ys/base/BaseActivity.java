/*
 * Base screen that fixes the setup order for subclasses: onCreate sets the status bar mode and
 * entry animation, runs beforeSetContent, sets the content view from getLayoutId, binds
 * ButterKnife views, then calls initData. It keeps two tip dialogs: a loading one that is replaced
 * on each show, and a short-lived one dismissed after a second. Saving starts in onSaveClicked and
 * reaches requestStoragePermission either directly or after a reward video. onDestroy unregisters
 * EventBus and cancels both dialogs.
 */
package com.sp.tp.ys.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ad.AdManager;
import com.sp.tp.ys.ad.AppConfig;
import com.sp.tp.ys.ad.ScreenUtils;
import com.sp.tp.ys.loginAndVip.ui.VipDialog;
import com.sp.tp.ys.loginAndVip.ui.VipDialogListener;
import com.sp.tp.ys.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public abstract class BaseActivity extends QMUIActivity {

	protected BaseActivity activity;
	protected Context context;
	/**
	 * Loading dialog set by showTip or showPersistentTip; each show dismisses the previous one
	 * first, so at most one is referenced.
	 */
	private QMUITipDialog tipDialog;
	/**
	 * Auto-closing dialog set by showWarningTip or showSuccessTip and closed by dismissDelayDialog
	 * one second after it is shown.
	 */
	private QMUITipDialog delayDialog;

	/**
	 * 模块开始
	 */
	protected abstract void initData();

	/**
	 * 返回layout
	 */
	protected abstract int getLayoutId();

	/**
	 * 是否浅状态栏
	 *
	 * @return 默认否
	 */
	protected boolean isLightStatusBar() {
		return false;
	}

	/**
	 * 注册EventBus
	 */
	protected void registerEventBus() {
		// The check avoids the exception EventBus throws when the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * 设置view之前调用
	 */
	protected void beforeSetContent() {

	}

	/**
	 * 关闭延时提示框
	 */
	private void dismissDelayDialog() {
		// Guarded so the delayed call does nothing if the dialog is already closed or was cleared
		// in onDestroy.
		if (delayDialog != null && delayDialog.isShowing()) {
			delayDialog.dismiss();
		}
	}

	/**
	 * 延时自动消失提示:警告
	 *
	 * @param parentView 需要父布局
	 * @param content    内容
	 */
	protected void showWarningTip(View parentView, String content) {
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(3);
		builder.setTipWord(content);
		delayDialog = builder.create();
		delayDialog.show();
		// Dismissal is posted to parentView's message queue to run after 1000 ms.
		parentView.postDelayed(this::dismissDelayDialog, 1000);
	}

	/**
	 * 加载提示
	 *
	 * @param message 内容
	 */
	protected void showTip(String message) {
		// Closing the old dialog first keeps a second call from leaving an earlier one on screen
		// with nothing referencing it.
		dismissTip();
		tipDialog = null;
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(1);
		builder.setTipWord(message);
		tipDialog = builder.create();
		tipDialog.show();
	}

	/**
	 * 关闭等待框
	 */
	protected void dismissTip() {
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	/**
	 * 加载提示,不可取消
	 *
	 * @param message 内容
	 */
	protected void showPersistentTip(String message) {
		dismissTip();
		tipDialog = null;
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(1);
		builder.setTipWord(message);
		// The only difference from showTip is create(false), which builds the dialog as
		// non-cancellable.
		tipDialog = builder.create(false);
		tipDialog.show();
	}

	/**
	 * 延时自动消失提示
	 *
	 * @param parentView 需要父布局
	 * @param content    内容
	 */
	protected void showSuccessTip(View parentView, String content) {
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(4);
		builder.setTipWord(content);
		delayDialog = builder.create();
		delayDialog.show();
		parentView.postDelayed(this::dismissDelayDialog, 1000);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1025 is handled here, so a subclass that overrides this must call
		// super to keep onSystemPermissionReturned firing.
		switch (requestCode) {
			case 1025 : {
				onSystemPermissionReturned();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 从系统权限页回到应用
	 */
	protected void onSystemPermissionReturned() {
		System.out.println("BaseActivity-turnSystemPermissionBack");
	}

	/**
	 * 保存:会员直接继续,非会员弹出会员弹窗
	 */
	protected void onSaveClicked() {
		// The VIP-active callback goes straight to requestStoragePermission, while closing the
		// dialog starts a reward video instead; AppConfig.adClosed is passed through to the
		// dialog.
		VipDialog.showIfNotVip(this, new VipDialogListener() {
			@Override
			public void onVipActive() {
				requestStoragePermission();
			}

			@Override
			public void onDialogClosed() {
				showRewardAd();
			}
		}, AppConfig.adClosed);
	}

	/**
	 * 申请存储权限并保存,由各功能页实现
	 */
	protected void requestStoragePermission() {

	}

	/**
	 * 激励视频,看完后继续保存
	 */
	private void showRewardAd() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AppConfig.getRewardCodeId())
				.build();
		AdManager.get().createAdNative(this).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				// A load failure is only logged, so the save does not continue in that case.
				Log.i("广告TAG", "激励视频加载失败 " + code + " " + message);
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				// The method reference is the reward listener, so the ad's callback leads back
				// into requestStoragePermission.
				ad.setRewardAdInteractionListener(BaseActivity.this::requestStoragePermission);
				ad.showRewardVideoAd(BaseActivity.this);
			}
		});
	}

	/**
	 * 加载横幅广告,关闭广告或会员时不加载
	 *
	 * @param container 广告容器
	 */
	protected void showBanner(FrameLayout container) {
		// GONE rather than INVISIBLE, so the unused container takes no layout space.
		if (AppConfig.adClosed || UserManager.getInstance().isVip()) {
			container.setVisibility(View.GONE);
			return;
		}
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(AppConfig.getBannerCodeId())
				.setExpressViewAcceptedSize(ScreenUtils.getScreenWidthDp(this), 0)
				.build();
		AdManager.get().createAdNative(this).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				// On error the container is emptied and collapsed, so no earlier ad stays visible.
				container.removeAllViews();
				container.setVisibility(View.GONE);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty or null result leaves the container in whatever state it already had.
				if (ads == null || ads.isEmpty()) {
					return;
				}
				container.removeAllViews();
				// Only the first ad is used, and its view is attached to the container before
				// render is called.
				container.addView(ads.get(0).getExpressAdView());
				container.setVisibility(View.VISIBLE);
				ads.get(0).render();
			}
		});
	}

	/**
	 * 隐藏页面加载遮罩
	 *
	 * @param loadingView 遮罩布局
	 */
	protected void hideLoading(FrameLayout loadingView) {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isLightStatusBar()) {
			QMUIStatusBarHelper.setStatusBarLightMode(this);
		} else {
			QMUIStatusBarHelper.setStatusBarDarkMode(this);
		}

		context = this;
		activity = this;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		// This hook runs before setContentView and ButterKnife.bind, so bound views are not yet
		// available in it; they are first usable in initData.
		beforeSetContent();

		//加载布局
		setContentView(getLayoutId());
		//绑定 Butterknife 框架
		ButterKnife.bind(this);
		//数据初始化
		initData();
	}

	@Override
	protected void onDestroy() {

		// Unregisters before super.onDestroy, so subscriber methods stop receiving events before
		// teardown.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();

		// Both dialogs are cancelled and cleared so they are not left attached to the destroyed
		// window.
		if (delayDialog != null) {
			delayDialog.cancel();
			delayDialog = null;
		}

		if (tipDialog != null) {
			tipDialog.cancel();
			tipDialog = null;
		}
	}
}
