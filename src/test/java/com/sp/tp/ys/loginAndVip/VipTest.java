/*
 * Checks the VIP purchase page, opened from MineActivity's VIP badge, against the test backend,
 * and the VIP gate a non-VIP user meets when saving from a tool. vipPage opens the page and waits
 * for the price list to load. Tests then pick a plan and a payment method, with
 * PayTask.setTestPaid making the Alipay step succeed. One test points RxHttp at a port with
 * nothing listening to reach the load-failure dialog, and restores the base URL in finally. The
 * last test drives PicRotateActivity's save through VipDialog and counts files in the app's
 * Pictures folder.
 */
package com.sp.tp.ys.loginAndVip;

import static com.sp.tp.ys.AppTestSupport.dialogText;
import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static com.sp.tp.ys.AppTestSupport.withText;
import static com.sp.tp.ys.loginAndVip.AccountTest.login;
import static com.sp.tp.ys.loginAndVip.AccountTest.name;
import static com.sp.tp.ys.loginAndVip.AccountTest.registered;
import static com.sp.tp.ys.loginAndVip.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.sp.tp.ys.App;
import com.sp.tp.ys.AppTestSupport;
import com.sp.tp.ys.activity.PicRotateActivity;
import com.sp.tp.ys.ad.AppConfig;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.R;
import com.sp.tp.ys.activity.MineActivity;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.ui.RegisterActivity;
import com.sp.tp.ys.loginAndVip.ui.UserActivity;
import com.sp.tp.ys.loginAndVip.ui.VipActivity;
import com.sp.tp.ys.loginAndVip.ui.VipDialog;
import com.sp.tp.ys.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import rxhttp.wrapper.param.RxHttp;

/** Jobs 21-22: the VIP page, from MineActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		UserManager.getInstance().logout();
	}

	/** A registered user's VIP page, opened from Mine's VIP badge, its price list loaded. */
	static VipActivity vipPage(MineActivity mine) throws Exception {
		mine.findViewById(R.id.iv_vip).performClick();
		VipActivity vip = next(mine);
		// price3 is the last price filled, so non-empty text there marks the list as loaded.
		waitFor(() -> !text(vip, R.id.price3).isEmpty());
		return vip;
	}

	@Test
	public void listsThreePlans() throws Exception {
		VipActivity vip = vipPage(registered(name("plan"), "secret1"));
		// Each check joins plan name, price and original price; the first plan starts selected, so
		// the button shows its price until plan 3 is picked.
		assertEquals("永久会员¥98¥168", text(vip, R.id.name1) + text(vip, R.id.price1) + text(vip, R.id.originalPrice1));
		assertEquals("年度会员¥68¥98", text(vip, R.id.name2) + text(vip, R.id.price2) + text(vip, R.id.originalPrice2));
		assertEquals("月度会员¥18¥30", text(vip, R.id.name3) + text(vip, R.id.price3) + text(vip, R.id.originalPrice3));
		assertEquals("¥98  开通VIP", text(vip, R.id.openVip));
		vip.findViewById(R.id.vipLayout3).performClick();
		assertEquals("¥18  开通VIP", text(vip, R.id.openVip));
	}

	@Test
	public void unpaidPaymentsShowTheirTips() throws Exception {
		String user = name("unpaid");
		VipActivity vip = vipPage(registered(user, "secret1"));
		// WeChat is the payment chosen at first and isn't installed here, so its dialog comes
		// first; Alipay with plan 2 then fails because nothing was paid.
		vip.findViewById(R.id.openVip).performClick();
		waitFor(() -> dialogText().equals("未安装微信"));
		vip.findViewById(R.id.payAli).performClick();
		vip.findViewById(R.id.vipLayout2).performClick();
		vip.findViewById(R.id.openVip).performClick();
		waitFor(() -> dialogText().equals("支付失败"));
		assertFalse(vip.isFinishing());
		assertFalse(UserManager.getInstance().isVip());
		// The server still answers isVip 0 for this user.
		assertTrue(login(user, "secret1").contains("\"isVip\":0"));
	}

	@Test
	public void paidAlipayMakesVipAndUserCentreShowsIt() throws Exception {
		String user = name("paid");
		MineActivity mine = registered(user, "secret1");
		VipActivity vip = vipPage(mine);
		vip.findViewById(R.id.payAli).performClick();
		vip.findViewById(R.id.vipLayout2).performClick();
		// Makes the Alipay step report payment, so the page finishes with RESULT_OK.
		PayTask.setTestPaid(true);
		vip.findViewById(R.id.openVip).performClick();
		waitFor(vip::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
		assertTrue(UserManager.getInstance().isVip());
		// Plan 2 is stored as vipType 1 both locally and on the server, and the user centre shows
		// it with 365 days left.
		assertEquals("1", UserManager.getInstance().getCurUser().getVipType());
		String answer = login(user, "secret1");
		assertTrue(answer, answer.contains("\"isVip\":1") && answer.contains("\"vipType\":\"1\""));
		mine.findViewById(R.id.tv_personal).performClick();
		UserActivity centre = next(mine);
		assertEquals("已开通会员年度会员365", text(centre, R.id.vipState) + text(centre, R.id.vipType)
				+ text(centre, R.id.vipAvailableDays));
	}

	@Test
	public void vipIsToldSo() throws Exception {
		// A VIP user saved locally, without registering, is enough for the page to refuse a second
		// purchase.
		User user = new User();
		user.setIsVip(1);
		user.setVipType("0");
		UserManager.getInstance().saveUser(user);
		VipActivity vip = vipPage(AccountTest.mine());
		vip.findViewById(R.id.openVip).performClick();
		assertEquals("您已经是会员了", dialogText());
	}

	@Test
	public void failingPriceListOffersRetryAndExit() throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
		try {
			MineActivity mine = registered(name("fail"), "secret1");
			// Port 1 on localhost has nothing listening, so the price request fails and the page
			// offers retry and exit.
			RxHttp.setBaseUrl("http://127.0.0.1:1/");
			mine.findViewById(R.id.iv_vip).performClick();
			VipActivity vip = next(mine);
			waitFor(() -> dialogText().contains("会员数据加载失败"));
			// The base URL is restored before the retry, so the second request loads the plans.
			RxHttp.setBaseUrl(base);
			withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试").performClick();
			waitFor(() -> !text(vip, R.id.price1).isEmpty());
			assertEquals("¥98", text(vip, R.id.price1));
			RxHttp.setBaseUrl("http://127.0.0.1:1/");
			mine.findViewById(R.id.iv_vip).performClick();
			VipActivity again = next(mine);
			waitFor(() -> dialogText().contains("会员数据加载失败"));
			withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
			assertTrue(again.isFinishing());
		} finally {
			// Restores the URL even when an assertion fails, so later tests reach the backend.
			RxHttp.setBaseUrl(base);
		}
	}

	@Test
	public void saveGateStopsNonVipAndLetsVipOn() throws Exception {
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40x30 PNG in a temp file gives the rotate tool a picture to load.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowEnvironment.addExternalDir("ext");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicRotateActivity.class)
				.putExtra("MediaModel", new MediaModel(picture.getPath(), "pic.png", "1", 40, 30, 0, "0"));
		PicRotateActivity tool = Robolectric.buildActivity(PicRotateActivity.class, intent).setup().get();
		File saved = new File(App.getInstance().getPicturesDir());
		// Files already in Pictures are counted so the test can tell whether a save added one.
		int before = saved.list().length;
		View save = tool.findViewById(R.id.top_bar_right_text);
		// With adClosed set, the gate dialog hides its watch-ad button; closing it saves nothing.
		AppConfig.adClosed = true;
		save.performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.showAd).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		AppConfig.adClosed = false;
		// With ads on, each of the three buttons dismisses the gate; buy, tapped last, starts
		// RegisterActivity with isBuy set.
		for (int button : new int[]{R.id.showAd, R.id.close, R.id.buy}) {
			save.performClick();
			Dialog gate = ShadowDialog.getLatestDialog();
			assertTrue(gate instanceof VipDialog);
			assertEquals(View.VISIBLE, gate.findViewById(R.id.showAd).getVisibility());
			gate.findViewById(button).performClick();
			waitFor(() -> !gate.isShowing());
		}
		Intent buy = shadowOf(tool).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getBooleanExtra("isBuy", false));
		// None of the four gate rounds wrote a file.
		assertEquals(before, saved.list().length);
		User vip = new User();
		vip.setIsVip(1);
		// Once the saved user is a VIP, save passes the gate, writes one picture and finishes the
		// tool.
		UserManager.getInstance().saveUser(vip);
		save.performClick();
		waitFor(tool::isFinishing);
		assertEquals(before + 1, saved.list().length);
	}
}
