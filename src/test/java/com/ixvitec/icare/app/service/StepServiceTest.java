/*
 * Runs the whole step path in one test. A step-counter sensor is registered on the shadow
 * SensorManager, and MainActivity, built from SignIn.mainIntent, must start StepService. The
 * service is then created by hand with that intent, and two sensor readings are pushed to its
 * listeners. The test reads today's StepData row from the database, the home card's text, and
 * StepsActivity opened from the card.
 */
package com.ixvitec.icare.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.activity.StepsActivity;
import com.ixvitec.icare.app.testing.SignIn;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.steps.entity.StepData;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Walking: the step sensor feeds StepService, which keeps today's count and tells the home card; StepsActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	@ClassRule
	public static final Backend BACKEND = new Backend();

	@Test
	public void stepsAreCountedStoredAndShownOnTheHomeCard() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		// The sensor is added before MainActivity or the service exists, so it is present whenever
		// they look it up.
		sensors.addSensor(counter);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				SignIn.mainIntent("13800000000", "123456")).setup();
		// Robolectric only records the startService call, so the service is built here from the
		// recorded intent; startCommand passes flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);

		// The counter counts since boot: 1000 when the service starts listening, 1500 after 500 steps.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{1000}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{1500}).build());
		// Runs whatever is queued on the main looper before the database and views are read.
		shadowOf(Looper.getMainLooper()).idle();

		// Rows are matched on the today column with today's date as yyyy-MM-dd. Exactly one row
		// means both readings updated the same day's record.
		List<StepData> today = DbUtils.getQueryByWhere(StepData.class, "today",
				new String[]{new SimpleDateFormat("yyyy-MM-dd").format(new Date())});
		assertEquals(1, today.size());
		assertEquals("500", today.get(0).getStep());

		// The home card: 500 steps of the default plan of 7000, 0.65 m a step, 60 kg.
		Activity home = main.get();
		assertEquals("500", text(home, R.id.item_physical_examination_steps_tv));
		// 500 / 7000 = 7.142…%, shown with two decimals as 7.14%.
		assertEquals("7.14%", text(home, R.id.step_progress_tv));
		// 500 steps × 0.65 m = 325 m = 0.325 km, which is shown as 0.33.
		assertEquals("0.33", text(home, R.id.item_physical_examination_km_tv));
		assertEquals("13.81", text(home, R.id.sports_cc));

		home.findViewById(R.id.sports_layout).performClick();
		Intent steps = shadowOf(home).getNextStartedActivity();
		assertEquals(StepsActivity.class.getName(), steps.getComponent().getClassName());
		Activity stepsScreen = Robolectric.buildActivity(StepsActivity.class, steps).setup().get();
		assertEquals("500", text(stepsScreen, R.id.activity_steps_count_tv));
		// The expected text is built from the steps_plan resource formatted with 7000, so it
		// follows whatever that string's wording is.
		assertEquals(app.getString(R.string.steps_plan, 7000), text(stepsScreen, R.id.activity_steps_plan_tv));
		assertEquals("7.14%", text(stepsScreen, R.id.activity_steps_percent_tv));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
