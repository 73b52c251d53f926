/*
 * Drives the body data, camera exam, report steps, result and exam history screens under
 * Robolectric against the shared Backend rule, from a logged-in MainActivity. Most tests follow
 * one path: log in, store height, weight and age, open the exam through a tile or the score
 * header, bring the preview surface up, and feed synthetic NV21 frames into the camera's preview
 * callback while the main looper is advanced by hand. The intent the exam screen starts carries an
 * Exam or ExamRecord into the next screen, which is then built from that intent. Kept exams are
 * written straight to the database with DbUtils, and pending reports are read back through
 * ReportHttpTask.
 */
package com.ixvitec.icare.app.activity;

import static com.ixvitec.icare.app.activity.HomeJobsTest.drag;
import static com.ixvitec.icare.app.activity.HomeJobsTest.header;
import static com.ixvitec.icare.app.activity.HomeJobsTest.logIn;
import static com.ixvitec.icare.app.activity.HomeJobsTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.Report;
import com.ixvitec.icare.app.entity.ReportList;
import com.ixvitec.icare.app.http.ReportHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.Backend;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.physicalexamination.Util;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.util.physicalexamination.entity.ExamRecord;
import com.ixvitec.icare.app.widget.progress.RingView;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Body data, the camera exam, its report and result, and the exam history. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/**
	 * One backend for every test in the class, since a ClassRule is set up once before the first
	 * test and torn down after the last.
	 */
	@ClassRule
	public static final Backend BACKEND = new Backend();

	/**
	 * Read through UserPreferences and the connectivity service, so it must be the same
	 * application instance the screens under test use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(View screen, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if it is
		// absent from the given view tree.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** One 320x240 NV21 preview frame of a single colour: luma y, chroma v (u stays neutral). */
	private static byte[] frame(int y, int v) {
		// 320 * 240 = 76800 luma bytes, followed by 38400 bytes of interleaved chroma, for 115200
		// bytes in all.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		Arrays.fill(frame, 0, 320 * 240, (byte) y);
		// NV21 stores chroma as V,U pairs, so each step of 2 writes one V byte and one U byte;
		// this fills 19200 pairs.
		for (int i = 320 * 240; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) 128;
		}
		return frame;
	}

	/** The exam screen with its camera preview up, as the surface would bring it. */
	private static PhysicalExaminationActivity openExam(Intent intent) {
		// setup() runs create, start and resume, but the SurfaceView's callbacks are not fired by
		// that, so previewUp has to follow.
		return previewUp(Robolectric.buildActivity(PhysicalExaminationActivity.class, intent).setup().get());
	}

	/** Brings the screen's surface up, as its shown window would: the camera previews into it. */
	private static PhysicalExaminationActivity previewUp(PhysicalExaminationActivity exam) {
		// The fake holder only records callbacks; nothing reaches the activity until the loop
		// below calls them itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) exam.findViewById(R.id.activity_exam_preview))
				.getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated first, then a single surfaceChanged, which
		// is the order a real surface follows.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 400, 300); // the camera picks its 320x240 preview
		return exam;
	}

	/**
	 * A torch-lit fingertip on the lens: red near 228 pulsing at 75 beats a minute, about 30 frames
	 * a second of real time (the pulse is timed by the wall clock) for 4 s, the countdown's clock along.
	 */
	private static void fingerOnLens(Camera camera) throws Exception {
		// The phase is taken from real elapsed time instead of the loop index, so the pulse rate
		// holds even when a frame runs slower than its 25 ms sleep.
		long start = System.currentTimeMillis();
		// 130 frames with a 25 ms sleep each come to at least 3.25 s of wall time, while the
		// looper advances 130 × 30 ms = 3.9 s.
		for (int i = 0; i < 130; i++) {
			double t = (System.currentTimeMillis() - start) / 1000.0;
			// Luma swings between 113 − 10 = 103 and 113 + 10 = 123 along a 1.25 Hz sine, and 1.25
			// × 60 = 75 beats a minute; V is held at 200.
			shadowOf(camera).invokePreviewCallback(frame(113 + (int) Math.round(10 * Math.sin(2 * Math.PI * 1.25 * t)), 200));
			Thread.sleep(25);
			// The main looper only advances when told to, so each frame also moves the exam's
			// countdown on by 30 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
	}

	private static Camera camera() throws Exception {
		// The camera is kept in a private static field of the activity, which is why it is read
		// with a null target.
		java.lang.reflect.Field field = PhysicalExaminationActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(null);
	}

	/** Runs the 45 s exam with a finger on the lens and returns the screen it opens. */
	private static Intent runExam(PhysicalExaminationActivity exam) throws Exception {
		// The tap has to come before the frames; the fingerOnLens call in the no-frames case shows
		// that frames alone restart the countdown.
		exam.findViewById(R.id.activity_exam_btn).performClick();
		fingerOnLens(camera());
		// Readings are checked only mid-exam, while the screen is still open, with a shape match,
		// since the pulse detection gives no exact figure.
		assertTrue(text(exam.getWindow().getDecorView(), R.id.activity_exam_heart_rate_tv).matches("心率：\\d+"));
		assertTrue(Integer.parseInt(text(exam.getWindow().getDecorView(), R.id.activity_exam_btn)) < 45);
		// A further 45 s of looper time lets the countdown run out from any value below 45, so the
		// next screen has been started by the time this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		return shadowOf(exam).getNextStartedActivity();
	}

	/**
	 * 170 cm and 65 kg give a BMI of 65 / 1.7² = 22.49, the figure the later tests assert.
	 */
	private void setBodyData() {
		UserPreferences.setUerHeight(app, "170");
		UserPreferences.setUserWeight(app, "65");
		UserPreferences.setUserAge(app, "30");
	}

	@Test
	public void bodyDataRulersAreKeptAndTheExamGoesOnWithItsReportFlag() throws Exception {
		MainActivity main = logIn();
		// a mistake the screen copes with: opened without values it starts from 165 cm, 55 kg, 25,
		// and a ruler pulled past its end stops there
		BodyDataActivity plain = Robolectric.buildActivity(BodyDataActivity.class, tapTile(main, 4)).setup().get();
		assertEquals("165", text(plain.getWindow().getDecorView(), R.id.activity_body_data_height_tv));
		// Dragging 2000 px to the left runs the height ruler past its top; the assert two lines
		// down shows it stops at 250.
		drag(plain.findViewById(R.id.activity_body_data_height_ruler), -2000, 0);
		plain.findViewById(R.id.activity_body_data_confirm_btn).performClick();
		assertEquals("250", UserPreferences.getUserHeight(app));
		assertTrue(plain.isFinishing());
		// Opened from the body data tile without an exam flag, confirming only saves and closes
		// the screen.
		assertNull(shadowOf(plain).getNextStartedActivity());

		// the header's exam with a report, asked for the missing weight and age first
		UserPreferences.setUserWeight(app, "");
		header(main, 0).findViewById(R.id.fragment_physical_score_tv).performClick();
		BodyDataActivity body = Robolectric.buildActivity(BodyDataActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// One ruler mark is taken as 8 dp, converted to pixels for the test device's density.
		float step = 8 * app.getResources().getDisplayMetrics().density;
		// A positive drag lowers the value: 78 marks take the height from the 250 saved above down
		// to 172.
		drag(body.findViewById(R.id.activity_body_data_height_ruler), 78 * step, 0); // 250 -> 172
		// A negative drag raises it: 13 marks take weight from its 55 default to 68, and below, 16
		// marks take age from 25 to 41.
		drag(body.findViewById(R.id.activity_body_data_weight_ruler), -13 * step, 0); // 55 -> 68
		drag(body.findViewById(R.id.activity_body_data_age_ruler), -16 * step, 0); // 25 -> 41
		assertEquals("68", text(body.getWindow().getDecorView(), R.id.activity_body_data_weight_tv));
		body.findViewById(R.id.activity_body_data_confirm_btn).performClick();
		assertEquals("172", UserPreferences.getUserHeight(app));
		assertEquals("68", UserPreferences.getUserWeight(app));
		assertEquals("41", UserPreferences.getUserAge(app));
		Intent exam = shadowOf(body).getNextStartedActivity();
		assertEquals(PhysicalExaminationActivity.class.getName(), exam.getComponent().getClassName());
		// The exam receives height and age as int extras, whereas the preferences store strings.
		assertEquals(172, exam.getIntExtra("user.height", 0));
		assertEquals(41, exam.getIntExtra("user.age", 0));
		assertTrue(exam.getBooleanExtra("need.report", false));
	}

	@Test
	public void aCameraExamWithAReportGivesTheReadingsForItsFirstStep() throws Exception {
		MainActivity main = logIn();
		setBodyData();
		// The exam layout in the score header opens the exam with a report, so the screen after it
		// is ExamStepOneActivity.
		header(main, 0).findViewById(R.id.fragment_physical_exam_layout).performClick();
		PhysicalExaminationActivity exam = openExam(shadowOf(main).getNextStartedActivity());
		View screen = exam.getWindow().getDecorView();
		// With the stored 170 cm and 65 kg, the BMI is already classified when the screen opens,
		// before any measuring.
		assertEquals("BMI：正常", text(screen, R.id.activity_exam_bmi_tv));

		// no finger on the lens: once the first 45 frames are in, the countdown stops and nothing opens
		exam.findViewById(R.id.activity_exam_btn).performClick();
		// Dark frames with neutral chroma stand for no finger; 50 frames exceed the 45 after which
		// the countdown stops.
		for (int i = 0; i < 50; i++) {
			shadowOf(camera()).invokePreviewCallback(frame(16, 128));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		assertEquals("心率：", text(screen, R.id.activity_exam_heart_rate_tv));
		// Even 50 s of looper time, more than the whole 45 s countdown, starts nothing while it is
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertNull(shadowOf(exam).getNextStartedActivity());

		// the finger on the lens starts the countdown again
		fingerOnLens(camera());
		assertTrue(text(screen, R.id.activity_exam_blood_pressure_tv).matches("血压：\\d+/\\d+mmhg"));
		assertTrue(text(screen, R.id.activity_exam_blood_viscosity_tv).matches("血稠度：\\d\\.\\d+mpa.s"));
		assertTrue(text(screen, R.id.activity_exam_blood_oxy_tv).matches("血氧：9\\d%"));
		// The ring progress view is added to its layout in code, as child 0, once readings arrive.
		assertTrue(((ViewGroup) exam.findViewById(R.id.activity_exam_ringView_layout)).getChildAt(0) instanceof RingView);
		assertTrue(Integer.parseInt(text(screen, R.id.activity_exam_btn)) < 45);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		Intent next = shadowOf(exam).getNextStartedActivity();
		assertEquals(ExamStepOneActivity.class.getName(), next.getComponent().getClassName());
		Exam result = (Exam) next.getSerializableExtra("exam");
		int heartRate = Integer.parseInt(result.getHeartRate());
		// The 75 bpm synthetic pulse has to come back inside 50–99 for the reading to count.
		assertTrue("heart rate " + heartRate, heartRate >= 50 && heartRate < 100);
		// The figure shown on screen during the exam and the one passed on in the Exam must be the
		// same value.
		assertEquals(text(screen, R.id.activity_exam_heart_rate_tv), "心率：" + heartRate);
		// 65 / 1.7² = 22.491 is passed on with two decimals.
		assertEquals("22.49", result.getBmi());
		// The report flag on the Exam stays false here even though the exam was opened with
		// need.report.
		assertFalse(result.isReport());
		assertTrue(exam.isFinishing());
	}

	@Test
	public void theStartButtonTakesATapAgainAfterNoCameraAndAfterLeavingMidExam() throws Exception {
		MainActivity main = logIn();
		setBodyData();
		// The controller is kept so the test can take the activity through pause, stop and restart
		// later on.
		ActivityController<PhysicalExaminationActivity> controller = Robolectric.buildActivity(PhysicalExaminationActivity.class,
				tapTile(main, 1)).setup();
		PhysicalExaminationActivity exam = controller.get();
		View start = exam.findViewById(R.id.activity_exam_btn);
		// the camera is held elsewhere (it did not open): the tap, which starts no countdown, offers
		// the settings and leaves the button to take the next tap
		java.lang.reflect.Field held = PhysicalExaminationActivity.class.getDeclaredField("camera");
		held.setAccessible(true);
		held.set(null, null);
		start.performClick();
		// The button has to stay clickable after a failed start, otherwise the user could never
		// try again.
		assertTrue(start.isClickable());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button leads to the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, AppRun.nextStarted(exam).getAction());

		// back from there the camera opens and a tap starts the exam
		controller.pause().stop().restart().start().resume();
		previewUp(exam);
		start.performClick();
		fingerOnLens(camera());
		assertTrue(Integer.parseInt(text(exam.getWindow().getDecorView(), R.id.activity_exam_btn)) < 45);

		// left mid-exam and back: no countdown runs, so the button is ready to start again
		controller.pause().stop().restart().start().resume();
		assertEquals("开始检测", text(exam.getWindow().getDecorView(), R.id.activity_exam_btn));
		assertTrue(start.isClickable());
	}

	/** The newest report the backend holds as pending for the logged-in user. */
	static Report newestPending() throws Exception {
		// A one-element array lets the anonymous listener hand its result out; AppRun.until waits
		// until it is no longer null.
		final Report[] newest = new Report[1];
		HashMap<String, String> params = new HashMap<>();
		// The query uses the user id and token of the session MainActivity holds, so a user must
		// be logged in first.
		params.put("UserID", String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		params.put("UserToken", MainActivity.getUserInfo().getData().getUserToken());
		params.put("page", "1");
		new ReportHttpTask(RuntimeEnvironment.getApplication()).getPendingReports("pending", params,
				new HttpResponseListener<ReportList>() {
					@Override
					public void onSuccess(ReportList list) {
						// Keeps only the first row of page 1; the tests take that row to be the
						// newest pending report.
						newest[0] = list.getData().getReportlist().get(0);
					}

					// Errors are ignored, so the value is set only by a successful response.
					@Override
					public void onError(Throwable throwable) {
					}
				});
		return AppRun.until("the pending reports", () -> newest[0]);
	}

	@Test
	public void theReportStepsSendTheChosenTemperatureAndRespirationAndKeepTheExam() throws Exception {
		MainActivity main = logIn();
		setBodyData();
		header(main, 0).findViewById(R.id.fragment_physical_score_tv).performClick();
		ExamStepOneActivity one = Robolectric.buildActivity(ExamStepOneActivity.class,
				runExam(openExam(shadowOf(main).getNextStartedActivity()))).setup().get();
		View screen = one.getWindow().getDecorView();
		Exam exam = (Exam) one.getIntent().getSerializableExtra("exam");
		assertEquals("心率：" + exam.getHeartRate(), text(screen, R.id.activity_exam_report_heart_rate_tv));
		assertEquals("BMI：22.49 正常", text(screen, R.id.activity_exam_report_bmi_tv));
		// The reference ranges are fixed labels; only the readings come from the exam.
		assertEquals("参考值：45-100", text(screen, R.id.activity_exam_report_heart_rate_refer_tv));
		assertEquals("参考值：3.43-5.07", text(screen, R.id.activity_exam_report_bloodViscosity_refer_tv));
		assertEquals("下一步", text(screen, R.id.activity_exam_report_submit_btn));
		one.findViewById(R.id.activity_exam_report_submit_btn).performClick();
		Intent stepTwo = shadowOf(one).getNextStartedActivity();
		ExamStepTwoActivity two = Robolectric.buildActivity(ExamStepTwoActivity.class, stepTwo).setup().get();
		float step = 8 * app.getResources().getDisplayMetrics().density;
		// Seven marks to the left set the temperature to 37.2 and two marks set respiration to the
		// 18.0 checked later.
		drag(two.findViewById(R.id.activity_exam_step_two_temperature_ruler), -7 * step, 0);
		drag(two.findViewById(R.id.activity_exam_step_two_respiratory_rate_ruler), -2 * step, 0);
		assertEquals("体温: 37.2", text(two.getWindow().getDecorView(), R.id.activity_exam_step_two_temperature_tv));
		final List<String> told = new ArrayList<>();
		// Registered before either submit so it can show the failed offline attempt sends no
		// broadcast and the successful one sends exactly one.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getAction());
			}
		}, new IntentFilter("exam.update"));

		// offline the submit only says so
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored once the offline case has been
		// checked.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network the submit only shows a toast and leaves the screen open.
		two.findViewById(R.id.activity_exam_step_two_submit_btn).performClick();
		assertEquals(app.getString(R.string.netword_is_not_connectted), AppRun.latestToast());
		assertFalse(two.isFinishing());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		two.findViewById(R.id.activity_exam_step_two_submit_btn).performClick();
		// Submitting goes to the backend, so the test waits for the screen to finish instead of
		// idling for a fixed time.
		AppRun.until("the submit", two::isFinishing);
		assertEquals("上传成功", AppRun.latestToast());
		assertEquals(Arrays.asList("exam.update"), told);
		Report pending = newestPending();
		assertEquals("37.2", pending.getL_temperature());
		// Both values are reported as decimal strings, which is why respiration is sent as 18.0.
		assertEquals("18.0", pending.getL_Respiratoryfrequency());
		assertEquals(exam.getHeartRate(), pending.getL_heartRate());

		// in the history as submitted, with the chosen values
		ExamHistoryActivity history = Robolectric.buildActivity(ExamHistoryActivity.class, tapTile(main, 7)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.activity_exam_history_lv);
		// The history loads asynchronously, and only one exam exists at this point, the one just
		// submitted.
		Exam kept = AppRun.until("the history", () -> list.getCount() == 1 ? (Exam) list.getItemAtPosition(0) : null);
		// The kept exam is marked as reported after a submit, though the step-one Exam had
		// isReport false.
		assertTrue(kept.isReport());
		assertEquals("37.2", kept.getTemperature());
		assertEquals("18.0", kept.getRespiratoryRate());

		// the pending list, its one row in sight, has paged to its end; a second report from the
		// screens reloads it from page 1: the new report on top, the empty text hidden
		ListView pendingList = MainScreen.<PullToRefreshListView>find(MainScreen.tab(main, 2), R.id.fragment_report_viewpager,
				R.id.activity_pending_report_list).getRefreshableView();
		MainScreen.allLoaded(pendingList, 1);
		// A second step-two screen built from the same intent submits the same exam again and
		// produces a second pending report.
		ExamStepTwoActivity again = Robolectric.buildActivity(ExamStepTwoActivity.class, stepTwo).setup().get();
		again.findViewById(R.id.activity_exam_step_two_submit_btn).performClick();
		// The pending list now has 2 rows only if the new report made it reload from page 1.
		MainScreen.allLoaded(pendingList, 2);
		assertEquals(newestPending().getId(), ((Report) pendingList.getItemAtPosition(0)).getId());
		assertEquals(View.GONE, MainScreen.find(main, R.id.fragment_report_viewpager,
				R.id.activity_pending_report_empty_tv).getVisibility());
	}

	@Test
	public void anExamWithoutAReportShowsItsResult() throws Exception {
		MainActivity main = logIn();
		setBodyData();
		PhysicalExaminationActivity exam = openExam(tapTile(main, 1));
		// the countdown runs out with no frames from the camera: no readings, no result
		exam.findViewById(R.id.activity_exam_btn).performClick();
		// 46 s covers the whole 45 s countdown; without any frames the exam ends in failure and
		// opens nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		assertEquals("测试失败，请重新测试", AppRun.latestToast());
		assertNull(shadowOf(exam).getNextStartedActivity());

		// The same screen runs again after the failure, which shows it can start a fresh exam.
		Intent next = runExam(exam);
		assertEquals(ExamResultActivity.class.getName(), next.getComponent().getClassName());
		// Without a report the exam passes an ExamRecord instead of an Exam under the same "exam"
		// key.
		ExamRecord record = (ExamRecord) next.getSerializableExtra("exam");
		ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, next).setup().get();
		View screen = result.getWindow().getDecorView();
		assertEquals("血压：" + record.getStolicPressure() + "/" + record.getDiastolicPressure() + "mmhg",
				text(screen, R.id.activity_exam_report_bloodpressure_tv));
		assertEquals("血氧：" + record.getBloodOxy() + "%", text(screen, R.id.activity_exam_report_oxy_tv));
		assertEquals("BMI：22.49 正常", text(screen, R.id.activity_exam_report_bmi_tv));
		// This screen shows the reference range without a label, unlike step one.
		assertEquals("3.43-5.07", text(screen, R.id.activity_exam_report_bloodViscosity_refer_tv));
		result.findViewById(R.id.activity_exam_report_submit_btn).performClick();
		assertTrue(result.isFinishing());
	}

	/**
	 * Writes an exam straight into the database under the given phone, with the current time in
	 * milliseconds as its date, and returns it so a test can change and update it.
	 */
	private static Exam kept(boolean report, boolean finish, int step, String phone) {
		Exam exam = new Exam();
		exam.setPhone(phone);
		exam.setHeartRate("72");
		exam.setBmi("22.49");
		exam.setDate(String.valueOf(System.currentTimeMillis()));
		exam.setReport(report);
		exam.setFinish(finish);
		exam.setStep(step);
		DbUtils.insert(exam);
		return exam;
	}

	@Test
	public void aBmiBetweenTheListedRangesGetsItsName() throws Exception {
		MainActivity main = logIn();
		setBodyData();
		// 80 / 1.7² = 27.68, which is outside the normal range and is shown with its own label.
		UserPreferences.setUserWeight(app, "80"); // 170 cm: 27.68
		PhysicalExaminationActivity exam = Robolectric.buildActivity(PhysicalExaminationActivity.class, tapTile(main, 1))
				.setup().get();
		assertEquals("BMI：过重", text(exam.getWindow().getDecorView(), R.id.activity_exam_bmi_tv));

		// a kept exam's report, opened from the history
		Exam kept = kept(false, true, 3, "13800000000");
		// 23.95 is read back as 正常, the same class as 22.49.
		kept.setBmi("23.95");
		DbUtils.update(kept);
		ExamHistoryActivity history = Robolectric.buildActivity(ExamHistoryActivity.class, tapTile(main, 7)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.activity_exam_history_lv);
		AppRun.until("the history", () -> list.getCount() == 1);
		// A finished exam without a report opens at step one, as in the history test below.
		list.performItemClick(null, 0, 0);
		ExamStepOneActivity report = Robolectric.buildActivity(ExamStepOneActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("BMI：23.95 正常", text(report.getWindow().getDecorView(), R.id.activity_exam_report_bmi_tv));

		// the blood viscosity stays within its range (3.43-5.07 for a man at systolic 90-120)
		for (int i = 0; i < 100; i++) {
			// Systolic 100 and sex "1" are the inputs the 3.43–5.07 range above applies to.
			double viscosity = Util.getBloodViscosity(100, "1");
			assertTrue(viscosity + "", viscosity >= 3.43 && viscosity <= 5.07);
		}
	}

	@Test
	public void theHistoryListsTheUsersExamsOpensTheirStepAndDeletes() throws Exception {
		MainActivity main = logIn();
		// no exams yet: the history says so
		ExamHistoryActivity empty = Robolectric.buildActivity(ExamHistoryActivity.class, tapTile(main, 7)).setup().get();
		// The empty text appears only once the history query has finished, so the test waits until
		// it is shown.
		AppRun.until("the empty history", () -> empty.findViewById(R.id.activity_exam_history_empty_tv).isShown());

		// Five exams are kept, but the last belongs to another phone; only four match the
		// logged-in user.
		kept(true, true, 3, "13800000000");
		kept(false, false, 1, "13800000000");
		kept(false, false, 2, "13800000000");
		kept(false, true, 3, "13800000000");
		kept(false, false, 1, "13900000000");
		ExamHistoryActivity history = Robolectric.buildActivity(ExamHistoryActivity.class, tapTile(main, 7)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.activity_exam_history_lv);
		// The four rows appear in the order the exams were inserted, as the opens table relies on.
		AppRun.until("the history", () -> list.getCount() == 4);
		View first = list.getAdapter().getView(0, null, list);
		// A reported exam shows as submitted and is numbered from 1 in its row text.
		assertEquals("已提交", text(first, R.id.adapter_exam_history_status_tv));
		assertTrue(text(first, R.id.adapter_exam_history_text_tv).startsWith("体检1  "));
		// A reported or finished exam reopens at step one, and an unfinished one continues at the
		// step after the one it reached, 1 to Two and 2 to Three.
		Class<?>[] opens = {ExamStepOneActivity.class, ExamStepTwoActivity.class, ExamStepThreeActivity.class,
				ExamStepOneActivity.class};
		for (int i = 0; i < opens.length; i++) {
			list.performItemClick(null, i, i);
			Intent step = shadowOf(history).getNextStartedActivity();
			assertEquals(opens[i].getName(), step.getComponent().getClassName());
			// Only the exam that reached step 2 reopens with need.report set.
			assertEquals(i == 2, step.getBooleanExtra("need.report", false));
		}

		// A long press on row 1, the step 1 exam, asks for confirmation before deleting.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("the history after the delete", () -> list.getCount() == 3);
		assertEquals("删除成功", AppRun.latestToast());
		// After the delete the step 2 exam moves up to position 1.
		assertEquals(2, ((Exam) list.getItemAtPosition(1)).getStep());
	}
}
