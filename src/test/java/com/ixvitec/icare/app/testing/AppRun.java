/*
 * Steps the Robolectric main looper while real time passes, so work handed between worker threads
 * and main-thread callbacks can finish. It then reads back what that work produced: the next
 * activity an activity starts, or the latest toast text. SignIn and the app's tests build on
 * until.
 */
package com.ixvitec.icare.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvitec.icare.app.R;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Lets the app's background threads and main-thread callbacks run, as a device would, until a condition holds. */
public final class AppRun {

	private AppRun() {
	}

	/** Idles the main looper, with short real sleeps for the app's worker threads, until the condition holds (10 s at most). */
	public static <T> T until(String what, Callable<T> condition) throws Exception {
		// 500 rounds of 20 ms sleep give the 10 s limit. Idling comes first in each round, so
		// callbacks posted since the last check run before the condition is read. An exception
		// from the condition ends the wait at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Any non-null value except Boolean.FALSE ends the wait, so a condition can return
			// TRUE or the very object the caller wants back.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The next activity that the given one starts. */
	public static Intent nextStarted(final Activity from) throws Exception {
		return until("an activity started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).getNextStartedActivity());
	}

	/** The text of the latest toast: ToastUtil shows it in its own layout. */
	public static String latestToast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		TextView tips = view == null ? null : (TextView) view.findViewById(R.id.dlg_toast_tips_tv);
		// Falls back to the text Robolectric recorded when the toast has no such view; null means
		// no toast has been shown.
		return tips != null ? tips.getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
