package com.sp.tp.ys.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.b;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.sp.tp.ys.R;

import org.greenrobot.eventbus.EventBus;

import f.d.a.p.k_2;

public abstract class BaseActivity extends b {

	protected BaseActivity activity;
	protected Context context;
	private QMUITipDialog tipDialog;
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
		parentView.postDelayed(this::dismissDelayDialog, 1000);
	}

	/**
	 * 加载提示
	 *
	 * @param message 内容
	 */
	protected void showTip(String message) {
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
		tipDialog = null;
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(1);
		builder.setTipWord(message);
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
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isLightStatusBar()) {
			k_2.m(this);
		} else {
			k_2.l(this);
		}

		context = this;
		activity = this;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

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

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();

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
