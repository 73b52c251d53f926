/*
 * Drives PullToRefreshListView with synthetic touch drags on a fixed 480 x 800 layout. The test
 * makes a short pull, then a pull far past the header that triggers the refresh listener, then
 * completes the refresh. Finally it jumps to the last of 50 rows, which fires the last-item
 * listener. Both listeners only count their calls in the two fields.
 */
package com.ixvitec.icare.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshBase;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	/**
	 * Counts of refresh and last-item callbacks. JUnit makes a new instance for each test, so both
	 * start at 0.
	 */
	private int refreshes, lastItemCalls;

	/**
	 * Exact measure specs and a layout at 0,0 give the view a fixed 480 x 800 size, which the drag
	 * distances rely on.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** A finger put down at y = 100 and dragged down to toY in three moves. */
	private static void pull(View view, float toY) {
		long down = SystemClock.uptimeMillis();
		// For toY = 100 + h the finger goes to 100, 150, 100 + h/2 and 100 + h, then lifts there;
		// the UP event carries the final position.
		float[] ys = { 100, 150, (100 + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are 20 ms apart at x = 240, the middle of the 480-wide view.
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i], 240, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void pullPastTheHeaderRefreshesAndTheEndOfTheListIsReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(activity);
		activity.setContentView(ptr);
		String[] rows = new String[50];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		ListView list = ptr.getRefreshableView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes++;
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("now");
			}
		});
		ptr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				lastItemCalls++;
			}
		});
		layout(ptr);
		// The header height in pixels is the unit both pulls are measured in.
		int header = activity.getResources().getDimensionPixelSize(
				com.ixvitec.icare.app.R.dimen.ptr_header_height);

		// a short pull (less than the header after friction) springs back
		pull(ptr, 100 + header);
		assertEquals(0, refreshes);
		assertEquals(0, ptr.getScrollY());
		// a pull past the header refreshes and keeps the header shown until complete
		pull(ptr, 100 + 3 * header);
		assertEquals(1, refreshes);
		// While refreshing, the view stays scrolled up by one header height, so the header shows
		// above the list.
		assertEquals(-header, ptr.getScrollY());
		ptr.onRefreshComplete();
		// Checked straight after the call with no looper run, so completion resets the scroll at
		// once.
		assertEquals(0, ptr.getScrollY());

		// scrolling to the last row reports it, once
		list.setSelection(rows.length - 1);
		// Layout and idle run twice. The first pass moves the list to the last row and lets its
		// scroll callbacks run. The second pass gives a repeated report the chance to show, and
		// the count must still be 1.
		layout(ptr);
		shadowOf(Looper.getMainLooper()).idle();
		layout(ptr);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lastItemCalls);
	}
}
