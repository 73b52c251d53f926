/*
 * Exercises the home tab of a logged-in MainActivity against the shared Backend rule, and provides
 * the helpers ExamJobsTest imports: logIn, drag, header and tapTile. header builds a fresh view
 * for one of the home list's header rows straight from its adapter, and tapTile performs an item
 * click on the header's grid, runs the main looper for a second, and returns whatever activity was
 * started, or null if none. The tests cover every tile, card and row, the health news with and
 * without a network, a stale token across a screen rotation, and the main pager refusing sideways
 * drags.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.Backend;
import com.ixvitec.icare.app.testing.SignIn;
import com.ixvitec.icare.app.util.UserPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home tab as a logged-in user sees it: header, tiles, cards, rows and health news. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * One backend serves the whole class; SignIn's log-in and the news requests go to it.
	 */
	@ClassRule
	public static final Backend BACKEND = new Backend();

	static MainActivity logIn() throws Exception {
		// setup() runs the whole create-to-resume sequence, so the home list and its headers exist
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class, SignIn.mainIntent("13800000000", "123456")).setup().get();
	}

	/** A finger drag across a view from its top left, by dx, dy pixels; the main looper does not run meanwhile. */
	static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Touches down at the view's horizontal centre, 10 px from its top edge, so a drag stays
		// within short views.
		float x = view.getWidth() / 2f, y = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four MOVE events 20 ms apart, each a quarter of the distance further along, followed by
		// UP at 100 ms; e.g. dx = -300 gives x offsets of -75, -150, -225 and -300.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The home list's i-th header view (0 header, 1 steps and sleep, 3 self-diagnosis, 4 news title). */
	static View header(Activity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.fragment_physical_examination_list);
		// getView is called without a recycled view, so every call builds a new header view rather
		// than returning the one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static Intent tapTile(MainActivity main, int position) {
		GridView grid = (GridView) header(main, 0).findViewById(R.id.fragment_physical_exam_gridview);
		// The clicked view is freshly built by the adapter, and position and id are both passed as
		// the index.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// One second of looper time lets a start that is posted or delayed run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(main).getNextStartedActivity();
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachTileCardAndRowOpensItsScreenAndTheNewsLoad() throws Exception {
		final MainActivity main = logIn();
		final ListView list = (ListView) main.findViewById(R.id.fragment_physical_examination_list);
		// health news (cid 6), newest first, below the four headers and the news title
		News first = AppRun.until("the health news", () -> list.getCount() > 5 ? (News) list.getItemAtPosition(5) : null);
		assertEquals("601", first.getArticleID());
		list.performItemClick(null, 5, 5);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), started(news));
		assertEquals("601", news.getStringExtra("id"));

		// heart rate without body data asks for it first, then runs the exam without a report
		Intent body = tapTile(main, 1);
		assertEquals(BodyDataActivity.class.getName(), started(body));
		assertTrue(body.getBooleanExtra("needExam", false));
		assertFalse(body.getBooleanExtra("need.report", true));
		Context app = RuntimeEnvironment.getApplication();
		UserPreferences.setUerHeight(app, "170");
		UserPreferences.setUserWeight(app, "65");
		UserPreferences.setUserAge(app, "30");
		// With all three values stored, the same tile goes straight to the exam and passes the
		// height as an int.
		Intent exam = tapTile(main, 1);
		assertEquals(PhysicalExaminationActivity.class.getName(), started(exam));
		assertEquals(170, exam.getIntExtra("user.height", 0));
		assertFalse(exam.getBooleanExtra("need.report", true));
		// the score header runs it with a report
		header(main, 0).findViewById(R.id.fragment_physical_exam_layout).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("need.report", false));

		assertEquals(VisualAcuityTestActivity.class.getName(), started(tapTile(main, 0)));
		// Tiles 2 and 3 start nothing and only show a toast.
		assertNull(tapTile(main, 2));
		assertEquals("即将开放", AppRun.latestToast());
		assertNull(tapTile(main, 3));
		assertEquals("正在建设中", AppRun.latestToast());
		Intent bodyData = tapTile(main, 4);
		assertEquals(BodyDataActivity.class.getName(), started(bodyData));
		// The body data tile passes the stored weight as a string extra, which is where a screen
		// opened without values differs.
		assertEquals("65", bodyData.getStringExtra("user.weight"));
		assertFalse(bodyData.getBooleanExtra("needExam", false));
		assertEquals(ExamHistoryActivity.class.getName(), started(tapTile(main, 7)));

		// diet and video show the Solution tab on their page
		ViewPager solutionPager = (ViewPager) main.findViewById(R.id.fragment_solution_viewpager);
		// Tile 6 starts no screen; it switches the main pager to page 1 and the solution pager to
		// page 1.
		assertNull(tapTile(main, 6));
		assertEquals(1, main.getViewPager().getCurrentItem());
		assertEquals(1, solutionPager.getCurrentItem());
		assertNull(tapTile(main, 5));
		assertEquals(0, solutionPager.getCurrentItem());

		header(main, 1).findViewById(R.id.sports_layout).performClick();
		assertEquals(StepsActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		header(main, 1).findViewById(R.id.sleep_layout).performClick();
		assertEquals(SleepActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		int[] rows = {R.id.fragment_physical_exam_autodiagnosis_layout, R.id.fragment_physical_exam_disease_layout,
				R.id.fragment_physical_exam_drug_layout};
		String[] titles = {"症状自诊", "疾病库", "药品库"};
		for (int i = 0; i < rows.length; i++) {
			// Each self-diagnosis row opens AutoDiagnosisActivity with its own index as the
			// diagnosis extra, and that index picks the title.
			header(main, 3).findViewById(rows[i]).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(i, page.getIntExtra("diagnosis", -1));
			AutoDiagnosisActivity shown = Robolectric.buildActivity(AutoDiagnosisActivity.class, page).setup().get();
			assertEquals(titles[i], shown.getSupportActionBar().getTitle());
		}
	}

	/** The screen turns while the news reload with a stale token: the closed one's answer sends the user to log in. */
	@Test
	public void aStaleTokenWhileTheScreenTurnsLeadsToLogin() throws Exception {
		ActivityController<MainActivity> turning = Robolectric.buildActivity(MainActivity.class, SignIn.mainIntent("13800000000", "123456")).setup();
		MainActivity main = turning.get();
		ListView list = (ListView) main.findViewById(R.id.fragment_physical_examination_list);
		AppRun.until("the health news", () -> list.getCount() > 5);
		// Invalidates the session token, so the next request the home tab makes is answered as
		// expired.
		MainScreen.dropToken(main);
		header(main, 4).findViewById(R.id.item_tag_refresh_tv).performClick();
		// The activity is recreated before the refresh response arrives, so that answer reaches
		// the closed instance and has to send the new one to log in.
		turning.recreate();
		MainScreen.loginOpens(turning.get());
	}

	/** Sliding is off on the main screen: a sideways drag that starts on the home page moves no tab. */
	@Test
	public void aSidewaysDragOnTheHomePageStaysOnIt() throws Exception {
		ViewPager tabs = logIn().getViewPager();
		drag(tabs, -300, 0);
		// Zero scroll shows the pager did not move at all during the drag, not just that it
		// snapped back.
		assertEquals(0, tabs.getScrollX());
		assertEquals(0, tabs.getCurrentItem());
	}

	@Test
	public void offlineTheNewsStayAwayUntilAPullOnceTheNetworkIsBack() throws Exception {
		Intent toMain = SignIn.mainIntent("13800000000", "123456");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The network is removed before MainActivity is created, so its first news load runs while
		// offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.fragment_physical_examination_list);
		// Two seconds of looper time gives any news load a chance to run; the count stays at 5 all
		// the same.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(5, list.getCount()); // four headers and the list footer, no news

		shadowOf(connectivity).setActiveNetworkInfo(online);
		View pull = main.findViewById(R.id.pull_to_refresh);
		// A 400 px downward drag on the pull-to-refresh container starts a refresh now that the
		// network is restored.
		drag(pull, 0, 400);
		assertTrue(pull.getScrollY() < 0); // the refresh header shows while it loads
		AppRun.until("the news after the pull", () -> list.getCount() > 5);
		assertEquals("601", ((News) list.getItemAtPosition(5)).getArticleID());
		// The refresh header is hidden again once the news have loaded.
		assertEquals(0, pull.getScrollY());
	}
}
