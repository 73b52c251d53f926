/*
 * Drives the launch path under Robolectric. SplashActivity is built and run through its lifecycle,
 * the main looper's clock is moved past the splash wait, and the test polls for the activity it
 * starts. A second test presses Back during the wait, destroys the screen and checks that nothing
 * is started afterwards.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixvitec.icare.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** With no stored login the launcher waits 2.2 s and then opens the login screen. */
	@Test
	public void startsOnTheLoginScreenWithoutAStoredLogin() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Moving the looper clock 2200 ms does not run the timer's own thread, so the start may
		// not have happened yet and the loop below polls for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		// the wait runs on a java.util.Timer, a thread of its own
		Intent next = null;
		// Polls up to 100 times, 50 ms apart, about 5 s in all. Each round idles the main looper,
		// so a start posted from the timer thread runs before getNextStartedActivity is read.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash screen opened nothing", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_btn).getVisibility());
	}

	/** Back on the splash screen before the wait ends closes it; no screen opens after that. */
	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.get().isFinishing());
		// The screen is taken through pause, stop and destroy after finishing, and the 3 s sleep
		// outlasts the 2.2 s wait. A start still pending from the timer would therefore have run
		// by the idle below.
		splash.pause().stop().destroy();
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
