/*
 * Drives register, password login, WeChat login and the user centre from MineActivity in
 * Robolectric against the backend that AppTestSupport.startBackend starts. Every test begins
 * logged out. Accounts get fresh names from name and can be made directly with backend, which
 * posts a form to the app's base URL, while login checks afterwards what the server stored. The
 * helpers chain: mine builds MineActivity, register clicks through to RegisterActivity and fills
 * it, and registered adds the check that registering from the personal row opens nothing further.
 * Assertions read dialogs, toasts, TextViews and UserManager's current user.
 */
package com.sp.tp.ys.loginAndVip;

import static com.sp.tp.ys.AppTestSupport.dialogText;
import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.texts;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static com.sp.tp.ys.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.sp.tp.ys.AppTestSupport;
import com.sp.tp.ys.R;
import com.sp.tp.ys.activity.MineActivity;
import com.sp.tp.ys.loginAndVip.ui.ChangePasswordActivity;
import com.sp.tp.ys.loginAndVip.ui.LoginActivity;
import com.sp.tp.ys.loginAndVip.ui.RegisterActivity;
import com.sp.tp.ys.loginAndVip.ui.UserActivity;
import com.sp.tp.ys.loginAndVip.ui.VipActivity;
import com.sp.tp.ys.util.PasswordEncoder;
import com.sp.tp.ys.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 17-20: register, password login, WeChat login and the user centre, from MineActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Starts the test backend and clears any user saved by an earlier test.
		AppTestSupport.startBackend();
		UserManager.getInstance().logout();
	}

	static String name(String prefix) {
		// The nanosecond clock modulo 10^9 appends up to nine digits, e.g. reg123456789, so
		// accounts from earlier runs on the same backend rarely clash.
		return prefix + System.nanoTime() % 1000000000L;
	}

	/** A form POST straight to the backend stand-in, its JSON answer. */
	static String backend(String api, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		// form holds key and value in turn, so it needs an even length; an odd one runs past the
		// end.
		for (int i = 0; i < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		// Same base URL resource as the app, plus api/ and the endpoint, e.g. api/dologin.
		String url = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "api/" + api;
		// try-with-resources closes the response once its body is read.
		try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
			return r.body().string();
		}
	}

	static String login(String user, String password) throws Exception {
		// The password is encoded with the app's own PasswordEncoder, so the server sees what the
		// app would send.
		return backend("dologin", "username", user, "pwd", PasswordEncoder.encode(password));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills account, password and the repeat field, in that order.
	 */
	static void fill(Activity a, String account, String password, String password1) {
		type(a, R.id.et_account, account);
		type(a, R.id.et_password, password);
		type(a, R.id.et_password1, password1);
	}

	static MineActivity mine() {
		return Robolectric.buildActivity(MineActivity.class).setup().get();
	}

	/** Registers through Mine (its row or, buying, its VIP badge) and the register screen; answers the latter. */
	static RegisterActivity register(MineActivity mine, int from, String user, String password) throws Exception {
		// from is the view clicked on Mine: the personal row or the VIP badge.
		mine.findViewById(from).performClick();
		RegisterActivity register = next(mine);
		fill(register, user, password, password);
		register.findViewById(R.id.agreeLayout).performClick();
		register.findViewById(R.id.registerBtn).performClick();
		// Registering ends by finishing the register screen, which waitFor uses as its signal.
		waitFor(register::isFinishing);
		return register;
	}

	static MineActivity registered(String user, String password) throws Exception {
		MineActivity mine = mine();
		// From the personal row nothing further is started after registering, unlike from the VIP
		// badge.
		assertNull(shadowOf(register(mine, R.id.tv_personal, user, password)).getNextStartedActivity());
		return mine;
	}

	@Test
	public void registerTellsEachInvalidEntry() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.tv_personal).performClick();
		RegisterActivity register = next(mine);
		View button = register.findViewById(R.id.registerBtn);
		// Each row is account, password, repeat and expected message; each row breaks one rule, in
		// the order the checks run, and the last is valid but leaves the agreement unticked.
		String[][] cases = {{"", "abcdef", "abcdef", "请输入账号"}, {"abcde", "abcdef", "abcdef", "账号的长度不能少于6个字符"},
				{"abcdef", "", "", "请输入密码"}, {"abcdef", "abcde", "abcde", "密码的长度不能少于6个字符"},
				{"abcdef", "abcdef", "abcdeg", "密码不一致"}, {"abcdef", "abcdef", "abcdef", "请阅读并勾选用户协议"}};
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2]);
			button.performClick();
			assertEquals(c[3], dialogText());
		}
		// None of the rejected entries closes the screen or logs anyone in.
		assertFalse(register.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void registerSavesUserAndMineShowsName() throws Exception {
		String user = name("reg");
		MineActivity mine = mine();
		// Registered from the VIP badge, so a VipActivity must follow.
		RegisterActivity register = register(mine, R.id.iv_vip, user, "secret1");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user, UserManager.getInstance().getCurUser().getUsername());
		// The saved password is the encoded one, not the typed text.
		assertEquals(PasswordEncoder.encode("secret1"), UserManager.getInstance().getCurUser().getPassword());
		assertEquals(user, text(mine, R.id.tv_personal));
		assertTrue(next(register) instanceof VipActivity);
		// The server knows the account too: logging in with the same password answers code 200.
		assertTrue(login(user, "secret1").contains("\"code\":200"));
	}

	@Test
	public void registerExistingAccountIsTold() throws Exception {
		String user = name("dup");
		// The account exists on the server before the screen tries to register it.
		backend("doRegister", "username", user, "pwd", PasswordEncoder.encode("secret1"));
		MineActivity mine = mine();
		mine.findViewById(R.id.tv_personal).performClick();
		RegisterActivity register = next(mine);
		fill(register, user, "secret2", "secret2");
		register.findViewById(R.id.agreeLayout).performClick();
		register.findViewById(R.id.registerBtn).performClick();
		waitFor(() -> dialogText().equals("账号已存在"));
		assertFalse(register.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void passwordLoginFromRegisterWhenBuying() throws Exception {
		String user = name("log");
		backend("doRegister", "username", user, "pwd", PasswordEncoder.encode("secret1"), "loginType", "1");
		MineActivity mine = mine();
		mine.findViewById(R.id.iv_vip).performClick();
		RegisterActivity register = next(mine);
		// The register screen's top-bar text starts LoginActivity for a result, carrying isBuy
		// from the VIP badge path.
		register.findViewById(R.id.top_bar_right_text).performClick();
		Intent intent = shadowOf(register).getNextStartedActivityForResult().intent;
		assertTrue(intent.getBooleanExtra("isBuy", false));
		// Robolectric doesn't start the activity, so it is built here from the captured intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.et_account, user);
		type(login, R.id.et_password, "wrong12");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong password shows a dialog and leaves the user logged out; the right one then
		// finishes the login screen.
		waitFor(() -> dialogText().equals("密码错误"));
		assertFalse(UserManager.getInstance().isLogin());
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user, UserManager.getInstance().getCurUser().getUsername());
		assertEquals(user, text(mine, R.id.tv_personal));
		// With isBuy set, login goes on to VipActivity and returns RESULT_OK to its caller.
		assertEquals(VipActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Handing that result back to the register screen makes it finish as well.
		shadowOf(register).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(register.isFinishing());
	}

	@Test
	public void wechatLoginFailsWithoutWechat() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.tv_personal).performClick();
		RegisterActivity register = next(mine);
		register.findViewById(R.id.wechatLoginBtn).performClick();
		// Without the agreement ticked the WeChat button only shows the dialog; once ticked, it
		// ends in a failure toast, since no WeChat app is present here.
		assertEquals("请阅读并勾选用户协议", dialogText());
		register.findViewById(R.id.agreeLayout).performClick();
		register.findViewById(R.id.wechatLoginBtn).performClick();
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void userCentreShowsStateAndLogsOut() throws Exception {
		String user = name("uc");
		// registered leaves a logged-in non-VIP user, hence the non-member labels and the visible
		// renewal button.
		MineActivity mine = registered(user, "secret1");
		mine.findViewById(R.id.tv_personal).performClick();
		UserActivity centre = next(mine);
		assertEquals(user, text(centre, R.id.username));
		assertEquals("未开通会员", text(centre, R.id.vipState));
		assertEquals("普通用户", text(centre, R.id.vipType));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.continueVip).getVisibility());
		centre.findViewById(R.id.logout).performClick();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(centre.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		assertEquals("登录/注册", text(mine, R.id.tv_personal));
	}

	@Test
	public void userCentreChangesPassword() throws Exception {
		String user = name("pw");
		MineActivity mine = registered(user, "secret1");
		mine.findViewById(R.id.tv_personal).performClick();
		UserActivity centre = next(mine);
		centre.findViewById(R.id.changePassword).performClick();
		ChangePasswordActivity change = next(centre);
		type(change, R.id.et_old_password, "secret1");
		type(change, R.id.et_new_password, "secret9");
		type(change, R.id.et_new_password1, "secret8");
		change.findViewById(R.id.confirmBtn).performClick();
		// A mismatched repeat is refused with a dialog; matching it lets the change go through.
		assertEquals("密码不一致", dialogText());
		type(change, R.id.et_new_password1, "secret9");
		change.findViewById(R.id.confirmBtn).performClick();
		waitFor(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is kept both locally and on the server, where the old one now gets the
		// wrong-password answer.
		assertEquals(PasswordEncoder.encode("secret9"), UserManager.getInstance().getCurUser().getPassword());
		assertTrue(login(user, "secret9").contains("\"code\":200"));
		assertTrue(login(user, "secret1").contains("密码错误"));
	}

	@Test
	public void userCentreDeletesAccountAfterConfirm() throws Exception {
		String user = name("del");
		MineActivity mine = registered(user, "secret1");
		mine.findViewById(R.id.tv_personal).performClick();
		UserActivity centre = next(mine);
		centre.findViewById(R.id.deleteAccount).performClick();
		// The confirmation dialog is checked by its text and its confirm button found by label.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(dialog).contains("注销后不可恢复"));
		withText(dialog, "注销").performClick();
		waitFor(centre::isFinishing);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UserManager.getInstance().isLogin());
		assertEquals("登录/注册", text(mine, R.id.tv_personal));
		// After deletion the server no longer knows the account.
		assertTrue(login(user, "secret1").contains("账号不存在"));
	}
}
