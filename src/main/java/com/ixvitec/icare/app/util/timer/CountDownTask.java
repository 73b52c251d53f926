/*
 * Keeps one CountDownTimers per view, each posting on a handler bound to the main looper. until
 * cancels any earlier timer for the view before starting the new one, and cancel stops every timer
 * and forgets them all.
 */
package com.ixvitec.icare.app.util.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs countdowns on the main thread, at most one per view: a new one on a view replaces its old.
 */
public final class CountDownTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each view stays referenced here until cancel clears the map.
	 */
	private final Map<View, CountDownTimers> timers = new HashMap<View, CountDownTimers>();

	private CountDownTask() {
	}

	public static CountDownTask create() {
		return new CountDownTask();
	}

	/** The clock countdowns run on (milliseconds since boot). */
	public static long elapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Counts down until the given {@link #elapsedRealtime()} time, ticking every interval ms.
	 */
	public CountDownTask until(View view, long millis, long interval, CountDownTimers.OnCountDownListener listener) {
		CountDownTimers timer = new CountDownTimers(handler, view, millis, interval, listener);
		// put hands back the view's earlier timer, which is cancelled, so two countdowns never
		// tick on one view.
		CountDownTimers old = timers.put(view, timer);
		if (old != null) {
			old.cancel();
		}
		timer.start();
		return this;
	}

	/** Stops every countdown; none of them calls its listener again. */
	public void cancel() {
		for (CountDownTimers timer : timers.values()) {
			timer.cancel();
		}
		// The map is emptied after the loop, so a later until starts from nothing.
		timers.clear();
	}
}
