package com.sp.tp.ys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Shared steps of the tests: the backend stand-in on the app's base URL, waiting, following started screens. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend stand-in on the port of R.string.base_url unless it already runs. */
	public static void startBackend() throws Exception {
		try {
			BackendServer.start(18080);
		} catch (BindException alreadyRunning) {
			// started by an earlier test class of this run
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds (background work answers meanwhile). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock limit of 20 s, separate from the looper clock that idleFor advances.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advancing the looper clock 50 ms lets delayed main-thread work run. The sleep below
			// gives background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked once after the last idle before the timeout is reported.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Starts, as the system would, the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
		}
		// Loads the class named by the intent's component. An intent without a component fails
		// here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** All the texts of a view tree, joined. */
	public static String texts(View v) {
		// Depth-first: a TextView's own text comes before the texts of its children.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The words of the dialog (a tip, QMUIDialog or other) shown last; empty when none was. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads the whole decor view, so the title and the button texts are included.
		return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The TextView under root showing exactly this text, or null. */
	public static TextView withText(View root, String text) {
		// The whole text must match. The first hit in depth-first order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
