/*
 * Helpers that drive the app's main screen under Robolectric for the job tests. logIn goes through
 * the sign-in flow and builds the main activity from the intent it yields, tab switches tabs and
 * lets the main looper run, and find reaches views inside the pages a tab's pager hosts. The list
 * helpers scroll, wait for the all-loaded footer and replay a pull gesture. dropToken and
 * loginOpens work as a pair: the first spoils the token and drains the started-activity queue, so
 * the second sees only the login screen started after that.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.SignIn;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/** The main screen as a user reaches it: the login screen, then a tab. */
final class MainScreen {
	static final String PHONE = "13800000000";
	static final String PASSWORD = "123456";

	private MainScreen() {
	}

	/** Logs in on the login screen and opens the main screen it starts. */
	static MainActivity logIn() throws Exception {
		// Asserting the intent's target here makes a sign-in that leads anywhere but the main
		// screen fail at this step, not later inside setup().
		Intent next = SignIn.mainIntent(PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, so the tabs and
		// their pages exist before callers look up views.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** A view of a page that a tab embeds as an activity in its pager (lookups stop at a page's own window). */
	@SuppressWarnings("unchecked")
	static <V extends View> V find(MainActivity main, int pager, int id) {
		// Each child of the pager is one page's root, and the children are searched in order; the
		// first page that holds the id wins, and null comes back when none does.
		ViewGroup pages = (ViewGroup) main.findViewById(pager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View view = pages.getChildAt(i).findViewById(id);
			if (view != null) {
				return (V) view;
			}
		}
		return null;
	}

	/** The backend forgets the user's token while the app is open; the app keeps sending it. */
	static void dropToken(MainActivity main) {
		// The signed-in user is held statically on MainActivity, so every later request from any
		// screen reads this replaced token.
		MainActivity.getUserInfo().getData().setUserToken("expired");
		// Each call pops one queued intent, and the empty body just keeps popping until the queue
		// is empty; the next AppRun.nextStarted then sees only screens started after this point.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened so far are not the ones the test waits for
		}
	}

	/** The next screen opened is the login screen. */
	static void loginOpens(MainActivity main) throws Exception {
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
	}

	/** Scrolls the list to its last row, as a finger would. */
	static void scrollToEnd(ListView list) {
		// getCount includes footer views, so when a footer is present the selection lands on it
		// and the list's true end comes into view. The 100 ms of looper time then lets the layout
		// and scroll callbacks run.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the list's rows with the all-loaded footer below them (not the loading one: a page still on its way). */
	static void allLoaded(ListView list, int rows) throws Exception {
		// The footer row sits at the adapter position right after the last data row. With rows 4,
		// the count must be exactly 5 and position 4 must hold the all-loaded text; a loading
		// footer has other text and keeps the wait going.
		String all = list.getContext().getString(R.string.list_all_loaded);
		AppRun.until("the end of the list", () -> {
			ArrayList<View> found = new ArrayList<>();
			if (list.getAdapter().getCount() == rows + 1) {
				list.getAdapter().getView(rows, null, list).findViewsWithText(found, all, View.FIND_VIEWS_WITH_TEXT);
			}
			return !found.isEmpty();
		});
	}

	/** Scrolls the list back to its top and pulls it down past the refresh header. */
	static void pullToRefresh(PullToRefreshListView view) {
		view.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The heights are multiples of the header height, so the gesture clears the header on any
		// density. With a 60-pixel header the finger goes to 10, 60, 100, 190 and 190, ending
		// three headers below where it started.
		float header = view.getResources().getDimension(R.dimen.ptr_header_height);
		float[] ys = {10, 60, 10 + 1.5f * header, 10 + 3 * header, 10 + 3 * header};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP};
		// All events share one down time and are 20 ms apart, as in a real gesture; each event is
		// recycled after dispatch because obtain takes it from a pool.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Shows tab i (0 home ... 4 profile). */
	static MainActivity tab(MainActivity main, int i) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		// One second of looper time lets the work posted by the tab switch run, including building
		// the tab's pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}
}
