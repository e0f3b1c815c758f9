/*
 * Robolectric tests of the first screens. They cover StartActivity's consent dialog over three
 * starts, LauncherActivity loading its settings and then opening MainActivity, and each
 * MainActivity tool opening the picker with its options and then the tool with the chosen media.
 * backend and failingBackend start a local HttpServer on a free port and point RxHttp's base URL
 * at it, so later requests go there until another call changes the URL. PagesTest reuses both
 * helpers.
 */
package com.sp.tp.ys.activity;

import static com.sp.tp.ys.AppTestSupport.next;
import static com.sp.tp.ys.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sp.tp.ys.AppTestSupport;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ad.AdActivity;
import com.sp.tp.ys.ad.AppConfig;
import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.entity.PickerMediaParameter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainTest {

	/** Points the app at a backend that answers every call with HTTP 500; returns the call counter. */
	static AtomicInteger failingBackend() throws Exception {
		// An empty body makes the handler send -1 as the length, which means no body at all.
		return backend(500, "");
	}

	/** Points the app at a backend that answers every call with this status and body; returns the call counter. */
	static AtomicInteger backend(int status, String body) throws Exception {
		AtomicInteger calls = new AtomicInteger();
		byte[] bytes = body.getBytes("UTF-8");
		// Port 0 lets the system choose a free port; the chosen port is read back below for the
		// base URL.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", x -> {
			// Counted before the answer is sent, so every request that arrives is included,
			// whatever status it gets.
			calls.incrementAndGet();
			// For HttpServer, -1 means no body and 0 would mean a chunked body of unknown length,
			// so an empty body must map to -1.
			x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		down.start();
		RxHttp.setBaseUrl("http://127.0.0.1:" + down.getAddress().getPort() + "/");
		return calls;
	}

	private static void assertStarted(Class<?> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void consentOnFirstRunOnly() {
		// setup() runs create, start and resume. Robolectric gives each test fresh app data, so
		// this counts as a first run and the consent dialog is already showing.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog consent = ShadowDialog.getLatestDialog();
		TextView message = consent.findViewById(R.id.message1);
		Spanned text = (Spanned) message.getText();
		// The consent text must hold exactly two clickable links. Each one must open
		// PrivacyActivity: type 0 when the linked words contain 隐私政策, type 1 otherwise.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			link.onClick(message);
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only the page its own click started.
			Intent page = shadowOf(start).getNextStartedActivity();
			assertStarted(PrivacyActivity.class, page);
			String word = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
			assertEquals(word, word.contains("隐私政策") ? 0 : 1, page.getIntExtra("type", -1));
		}
		consent.findViewById(R.id.negtive).performClick();
		assertTrue(start.isFinishing());
		// Declining finishes the screen and starts nothing.
		assertNull(shadowOf(start).getNextStartedActivity());

		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// assertNotSame reads the old dialog before the assignment replaces it, so it proves a new
		// dialog appeared: declining did not record consent.
		assertNotSame(consent, consent = ShadowDialog.getLatestDialog());
		consent.findViewById(R.id.positive).performClick();
		assertStarted(LauncherActivity.class, shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());

		// After consent, a third start shows no dialog (the count of shown dialogs stays the same)
		// and goes straight to LauncherActivity.
		int shown = ShadowDialog.getShownDialogs().size();
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertStarted(LauncherActivity.class, shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}

	@Test
	public void launcherEndsInMainWithEmptyBanner() throws Exception {
		AppTestSupport.startBackend();
		// Set to 0 first, so the 120000 check below shows the launch set the interval rather than
		// keeping an old value.
		AdActivity.adIntervalMillis = 0;
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// peek leaves the intent queued for next() below; waitFor keeps the main looper running
		// while the requests answer.
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		assertEquals("图片视频工具箱", AppConfig.getAppName());
		assertFalse(AppConfig.adClosed);
		assertEquals(0, AppConfig.vacation);
		assertEquals(120000, AdActivity.adIntervalMillis);
		Activity main = next(launcher);
		assertTrue(main instanceof MainActivity);
		FrameLayout banner = main.findViewById(R.id.adContainer);
		// A condition that is always true runs the looper for one 50 ms step, so pending banner
		// work can run before the child count is checked.
		waitFor(() -> true);
		assertEquals(0, banner.getChildCount());

		// From here on every request answers 500; the launcher must still reach MainActivity,
		// after exactly three requests have reached the server.
		AtomicInteger calls = failingBackend();
		LauncherActivity offline = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
		assertEquals(3, calls.get());
		assertStarted(MainActivity.class, shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void mainToolsOpenPickerThenTool() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row holds the button id, the expected picker type, minimum, maximum and request
		// code, and the tool screen the returned media must open.
		Object[][] tools = {
				{R.id.ivPicCrop, 1, 1, 1, 4, PicCropActivity.class},
				{R.id.ivPicRotate, 1, 1, 1, 5, PicRotateActivity.class},
				{R.id.ivPicSplicing, 1, 2, 9, 6, PicSplicingActivity.class},
				{R.id.ivVidCompression, 2, 1, 50, 0, VidCompressionActivity.class},
				{R.id.ivVidCut, 2, 1, 1, 1, VidCutActivity.class},
				{R.id.ivVidCrop, 2, 1, 1, 2, VidCropActivity.class},
				{R.id.ivVidSpeed, 2, 1, 1, 3, VidSpeedActivity.class}};
		// Two picked items, returned as the picker would return them, so single-pick tools can be
		// checked for taking the first item and multi-pick tools for taking both.
		ArrayList<MediaModel> chosen = new ArrayList<>();
		chosen.add(new MediaModel("/m/a", "a", "1", 1, 1, 0, "0"));
		chosen.add(new MediaModel("/m/b", "b", "1", 1, 1, 0, "0"));
		for (Object[] tool : tools) {
			main.findViewById((int) tool[0]).performClick();
			Intent pick = shadowOf(main).getNextStartedActivity();
			assertStarted(PickerMediaActivity.class, pick);
			PickerMediaParameter p = pick.getParcelableExtra("PickerMediaOptions");
			assertArrayEquals(new int[]{(int) tool[1], (int) tool[2], (int) tool[3], (int) tool[4]},
					new int[]{p.getType(), p.getMin(), p.getMax(), p.getRequestCode()});
			// A cancelled pick must start nothing; the button is then clicked again for a pick
			// that does return.
			shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
			assertNull(shadowOf(main).getNextStartedActivity());
			main.findViewById((int) tool[0]).performClick();
			pick = shadowOf(main).getNextStartedActivity();
			// Result code 1000 is the one the picker answers with (returnResult in PickerMediaTest
			// checks the same code), and the list travels under the PickerMediaOptions key.
			shadowOf(main).receiveResult(pick, 1000, new Intent().putParcelableArrayListExtra("PickerMediaOptions", chosen));
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertStarted((Class<?>) tool[5], opened);
			// Tools whose maximum is above 1 get the whole list under MediaModel, in order;
			// single-pick tools get only the first item.
			if ((int) tool[3] > 1) {
				ArrayList<MediaModel> list = opened.getParcelableArrayListExtra("MediaModel");
				assertEquals(2, list.size());
				assertEquals("/m/b", list.get(1).getPath());
			} else {
				assertEquals("/m/a", ((MediaModel) opened.getParcelableExtra("MediaModel")).getPath());
			}
		}
		// Picture compression opens its own screen directly, without a picker first.
		main.findViewById(R.id.ivPicCompression).performClick();
		assertStarted(PicCompressionActivity.class, shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.top_bar_right_image).performClick();
		assertStarted(MineActivity.class, shadowOf(main).getNextStartedActivity());
	}
}
