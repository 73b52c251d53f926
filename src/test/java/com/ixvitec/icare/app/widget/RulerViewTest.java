/*
 * Drags a RulerView set to 36.5 within 34..42 in steps of 0.1 and checks the value its listener
 * reports. The value must move by whole steps, come out rounded to the step, and stop at either
 * bound.
 */
package com.ixvitec.icare.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvitec.icare.app.widget.ruler.RulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulerViewTest {

	/**
	 * NaN until the listener first fires; it is an array so the anonymous listener can write to
	 * it.
	 */
	private final float[] value = { Float.NaN };

	private void touch(RulerView ruler, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 30, 0);
		ruler.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void dragMovesTheValueInStepsWithinMinAndMax() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RulerView ruler = new RulerView(activity, null);
		ruler.setValue(36.5f, 34, 42, 0.1f);
		ruler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float v) {
				value[0] = v;
			}
		});
		// One step's spacing on screen: 8 dp converted to pixels with the display density.
		float gap = 8 * activity.getResources().getDisplayMetrics().density;

		// three steps to the left: three steps up, rounded to the step
		touch(ruler, MotionEvent.ACTION_DOWN, 240);
		touch(ruler, MotionEvent.ACTION_MOVE, 240 - 3 * gap);
		// 36.5 + 3 × 0.1 = 36.8. Comparing the text checks that the value is rounded to the step
		// and is not a raw float sum such as 36.800003.
		assertEquals("36.8", String.valueOf(value[0]));
		// far beyond the end: held at max
		touch(ruler, MotionEvent.ACTION_MOVE, 240 - 1000 * gap);
		// 1000 steps up would give 136.5, so the value stops at the maximum, 42.
		assertEquals(42f, value[0], 0f);
		touch(ruler, MotionEvent.ACTION_UP, 240 - 1000 * gap);

		// a new drag far to the right: held at min
		touch(ruler, MotionEvent.ACTION_DOWN, 100);
		// Dragging right lowers the value; 1000 steps down would give -63.5, so it stops at the
		// minimum, 34.
		touch(ruler, MotionEvent.ACTION_MOVE, 100 + 1000 * gap);
		assertEquals(34f, value[0], 0f);
	}
}
