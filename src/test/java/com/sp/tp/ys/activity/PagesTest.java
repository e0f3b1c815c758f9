/*
 * Robolectric tests of the pages reached from the main screen: the rows of MineActivity, the about
 * page, feedback, and the three PrivacyActivity variants. Type 0 shows text fetched from the
 * backend and falls back to a bundled page when the fetch fails or lacks the text. Types 1 and 2
 * load bundled pages and then call a script function in them.
 */
package com.sp.tp.ys.activity;

import static com.sp.tp.ys.AppTestSupport.texts;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sp.tp.ys.AppTestSupport;
import com.sp.tp.ys.R;
import com.sp.tp.ys.loginAndVip.ui.RegisterActivity;
import com.sp.tp.ys.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Before
	public void loggedOut() {
		// Logging out before each test makes the header show the login prompt, whatever an earlier
		// test saved.
		UserManager.getInstance().logout();
	}

	private static Intent started(Activity from, Class<?> type) {
		// Takes the next started intent off the queue, checks its target and returns it for checks
		// on its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void mineRowsOpenEachPage() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		TextView name = mine.findViewById(R.id.tv_personal);
		assertEquals("登录/注册", name.getText().toString());
		name.performClick();
		// Default true makes a missing extra fail, so the header must pass isBuy false explicitly.
		assertFalse(started(mine, RegisterActivity.class).getBooleanExtra("isBuy", true));
		RecyclerView rows = mine.findViewById(R.id.recycler_mine);
		Class<?>[] pages = {RegisterActivity.class, FeedbackActivity.class, PrivacyActivity.class,
				AboutUsActivity.class, PrivacyActivity.class};
		String[] words = {"个人中心", "意见反馈", "隐私政策", "关于我们", "用户协议"};
		for (int i = 0; i < pages.length; i++) {
			// Works because setup() has laid out the list; a row that is not laid out would give a
			// null holder here.
			View row = rows.findViewHolderForAdapterPosition(i).itemView;
			assertEquals(words[i], texts(row));
			row.performClick();
			Intent page = started(mine, pages[i]);
			// Rows 2 and 4 both open PrivacyActivity and are told apart by type 0 and type 1.
			if (i == 2 || i == 4) {
				assertEquals(i == 2 ? 0 : 1, page.getIntExtra("type", -1));
			}
		}
	}

	@Test
	public void aboutShowsVersionAndQq() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("V1.6", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
		assertEquals("客服QQ: 3436234515", ((TextView) about.findViewById(R.id.tvCustomerService)).getText().toString());
	}

	@Test
	public void feedbackThanksAndCloses() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.tvSubmit).performClick();
		assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	private static WebView privacyPage(int type) {
		Intent intent = new Intent().putExtra("type", type);
		// Builds PrivacyActivity with the given type and returns its WebView once setup has run.
		return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get().findViewById(R.id.webView);
	}

	@Test
	public void privacyPagesLoad() throws Exception {
		// Starts on the base URL's port; the later backend calls point RxHttp elsewhere, so this
		// part must run first.
		AppTestSupport.startBackend();
		ShadowWebView policy = shadowOf(privacyPage(0));
		// Type 0 shows the fetched text through loadDataWithBaseURL, which the shadow records, so
		// the wait ends once that call has happened.
		waitFor(() -> policy.getLastLoadDataWithBaseURL() != null);
		String data = policy.getLastLoadDataWithBaseURL().data;
		assertTrue(data, data.startsWith("<h3>隐私政策</h3><p>图片视频工具箱只在您的设备上处理您选择的图片"));

		// With every request answering 500, the page uses loadUrl on the bundled asset instead.
		LaunchAndMainTest.failingBackend();
		ShadowWebView fallback = shadowOf(privacyPage(0));
		waitFor(() -> fallback.getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/privacy_policy.html", fallback.getLastLoadedUrl());
		// an answer without the policy's text falls back too
		LaunchAndMainTest.backend(200, "{\"code\":200,\"obj\":{}}");
		ShadowWebView bundledPolicy = shadowOf(privacyPage(0));
		waitFor(() -> bundledPolicy.getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/privacy_policy.html", bundledPolicy.getLastLoadedUrl());

		// For types 1 and 2: the bundled asset and the script function called after it loads. The
		// names differ in case, so each asset must define its own spelling.
		String[][] bundled = {{"user_agreement.html", "setQQ"}, {"vip.html", "setqq"}};
		for (int type = 1; type <= 2; type++) {
			WebView web = privacyPage(type);
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + bundled[type - 1][0], url);
			// Robolectric's WebView loads nothing by itself, so onPageFinished is called here to
			// trigger the script call.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			assertEquals(bundled[type - 1][1] + "('3436234515')", shadowOf(web).getLastEvaluatedJavascript());
			// Confirms the asset really defines the function the script calls, so the call made
			// above has something to run.
			try (InputStream page = web.getContext().getAssets().open(bundled[type - 1][0])) {
				assertTrue(new String(page.readAllBytes(), "UTF-8").contains("function " + bundled[type - 1][1] + "("));
			}
		}
	}
}
