/*
 * Runs one countdown by reposting itself on a Handler: start posts the first run, each run reports
 * a tick and schedules the next one, and cancel removes any pending run. The time left is worked
 * out again from the fixed end time on every run, so late deliveries never pile up as drift.
 */
package com.ixvitec.icare.app.util.timer;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

/**
 * One countdown of a CountDownTask, bound to a view: on the main thread it tells its listener the
 * time left every interval until the end time (elapsed realtime), then that it is over.
 */
public class CountDownTimers implements Runnable {

	public interface OnCountDownListener {
		/** @param millisUntilFinished time left, in milliseconds */
		void onTick(View view, long millisUntilFinished);

		void onFinish(View view);
	}

	private final Handler handler;
	private final View view;
	private final long until;
	private final long interval;
	private final OnCountDownListener listener;

	CountDownTimers(Handler handler, View view, long until, long interval, OnCountDownListener listener) {
		this.handler = handler;
		this.view = view;
		this.until = until;
		this.interval = interval;
		this.listener = listener;
	}

	void start() {
		handler.post(this);
	}

	void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		long left = until - SystemClock.elapsedRealtime();
		if (left <= 0) {
			listener.onFinish(view);
			return;
		}
		listener.onTick(view, left);
		// The last wait is cut short so the finish lands on the end time: with a 1000 ms interval
		// and 300 ms left, the next run comes after 300 ms and finishes.
		handler.postDelayed(this, Math.min(interval, left));
	}
}
