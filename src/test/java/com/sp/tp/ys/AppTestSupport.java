package com.sp.tp.ys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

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
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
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
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
