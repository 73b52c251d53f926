/*
 * Walks the app from its launcher activity through every screen each one opens, under Robolectric,
 * with the backend server running throughout. Each screen reached is printed. A login screen gets
 * the given phone and password once, and the last screen is drawn into a PNG.
 */
package com.ixvitec.icare.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would (README "Start the app"): mvn -B test -Dtest=AppStart
 * [-Dstart.phone=... -Dstart.password=...]. Prints each screen it reaches, shoots the last to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// the launcher activity that the manifest declares
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Both properties are optional; without a phone, login screens are left as they are.
			String phone = System.getProperty("start.phone"), password = System.getProperty("start.password");
			Activity screen = show(launch);
			// The walk stops once a screen opens nothing within 4 s.
			for (Intent next; (next = nextScreen(screen)) != null; ) {
				screen = show(next);
				if (phone != null && screen.findViewById(R.id.activity_login_btn) != null) {
					((EditText) screen.findViewById(R.id.activity_login_phone_edt)).setText(phone);
					((EditText) screen.findViewById(R.id.activity_login_password_edt)).setText(password);
					screen.findViewById(R.id.activity_login_btn).performClick();
					// Cleared so that a later login screen in the walk is not filled and clicked
					// again.
					phone = null;
				}
			}
			String toast = AppRun.latestToast();
			if (toast != null) {
				System.out.println("last message: " + toast);
			}
			shoot(screen, new File("target/app-start.png"));
		} finally {
			// Stopped in finally, so a failing walk still shuts the server down.
			BackendServer.stop();
		}
	}

	private static Activity show(Intent intent) throws Exception {
		// The class comes from the intent's component; asSubclass throws ClassCastException if it
		// is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume, so its views exist when it
		// is returned.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getName());
		return activity;
	}

	/** The screen this one opens within 4 s, or null. */
	private static Intent nextScreen(final Activity from) throws Exception {
		final long end = System.currentTimeMillis() + 4000;
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the shadow's list, so each started screen is
		// seen once; past the deadline the condition turns true with next[0] still null.
		AppRun.until("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				|| System.currentTimeMillis() > end);
		return next[0];
	}

	private static void shoot(Activity activity, File png) throws Exception {
		View v = activity.getWindow().getDecorView();
		// Measuring and laying out by hand at exactly 480 × 800 fixes the size of the drawn image.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
