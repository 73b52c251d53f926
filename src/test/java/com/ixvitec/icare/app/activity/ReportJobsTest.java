/*
 * Robolectric tests of the Reports tab (index 2), whose pager holds pending reports, completed
 * reports and the health trend page. Exams are submitted straight through ReportHttpTask with the
 * signed-in user's id and token. A local exam.update broadcast then tells the pending list to
 * reload, as the exam screens do. pressures reads each row's blood pressure by asking the adapter
 * for fresh views. MainScreen's helpers drive the scrolling, paging, pull-to-refresh and
 * stale-token steps.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.ReportResultData;
import com.ixvitec.icare.app.http.ReportHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;

/** The Reports tab: pending and completed reports, a report's details and the health trend page. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@Rule
	public final Backend backend = new Backend();

	/** Submitted exams show among the pending reports, a page at a time, newest first; a pull reloads the first page; one opens. */
	@Test
	public void pendingReportsPageRefreshAndOpen() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 2);
		View empty = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_pending_report_empty_tv);
		// The account starts with no pending reports, so the empty message shows first.
		AppRun.until("the empty message", () -> empty.getVisibility() == View.VISIBLE);
		// Four exams go in with systolic 120 to 123, all at diastolic 80. The rows read 120/80 up
		// to 123/80, and 123 is the newest.
		for (int systolic = 120; systolic < 124; systolic++) {
			submitExam(systolic);
		}
		// the exam screens announce a submitted exam
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("exam.update"));
		PullToRefreshListView view = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_pending_report_list);
		ListView list = view.getRefreshableView();
		// The first page holds three rows, newest first, and the oldest exam is not yet loaded.
		assertEquals("123/80 122/80 121/80", pressures(list, 3));
		assertEquals(View.GONE, empty.getVisibility());

		// Reaching the end asks for the next page, which brings the fourth row.
		MainScreen.scrollToEnd(list);
		assertEquals("123/80 122/80 121/80 120/80", pressures(list, 4));
		// A second scroll reveals the all-loaded footer at position 4.
		MainScreen.scrollToEnd(list);
		MainScreen.allLoaded(list, 4);

		submitExam(124);
		// The pull reloads the first page, which now starts with the exam of 124 just submitted.
		MainScreen.pullToRefresh(view);
		assertEquals("124/80 123/80 122/80", pressures(list, 3));
		MainScreen.scrollToEnd(list);
		// Paging on after the refresh reaches all five rows.
		assertEquals("124/80 123/80 122/80 121/80 120/80", pressures(list, 5));

		list.performItemClick(null, 0, 0);
		Intent detail = AppRun.nextStarted(main);
		assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra(ReportDetailActivity.ID, 0));
		// sent without a blood viscosity, it opens with the values that follow that one
		ReportDetailActivity shown = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
		// The report loads after the screen opens, so the test polls until p_real2 has text.
		AppRun.until("the report", () -> text(shown, R.id.p_real2).length() > 0);
		assertEquals("收缩 124, 黏度 , BMI 22", String.format("收缩 %s, 黏度 %s, BMI %s", text(shown, R.id.p_real2),
				text(shown, R.id.p_real5), text(shown, R.id.p_aaaa_tv)));
	}

	/** Reports pending before the list first opens show on its first load, the page a pull brings. */
	@Test
	public void pendingReportsShowOnTheFirstLoad() throws Exception {
		// This first login only provides a user and token for submitExam; the reports go in before
		// the Reports tab has ever been shown.
		MainScreen.logIn();
		submitExam(120);
		submitExam(121);
		// the next log-in opens the list afresh
		ListView list = MainScreen.<PullToRefreshListView>find(MainScreen.tab(MainScreen.logIn(), 2), R.id.fragment_report_viewpager,
				R.id.activity_pending_report_list).getRefreshableView();
		// The second login builds a new main screen, whose list loads for the first time and
		// already holds both exams.
		assertEquals("121/80 120/80", pressures(list, 2));
	}

	/** A completed report opens with each value in its own row. */
	@Test
	public void completedReportShowsEveryValueInItsRow() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 2);
		((ViewPager) main.findViewById(R.id.fragment_report_viewpager)).setCurrentItem(1);
		PullToRefreshListView view = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_completed_report_list);
		ListView list = view.getRefreshableView();
		assertEquals("142/92 118/76", pressures(list, 2));
		list.performItemClick(null, 0, 0);
		ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, AppRun.nextStarted(main)).setup().get();
		AppRun.until("the report", () -> text(detail, R.id.p_real2).length() > 0);
		assertEquals("舒张 92, 收缩 142, 心率 104, 血氧 96, 黏度 4.8, 呼吸 19, BMI 25, 体温 36.9, 肺活量 3300, 身高 172, 体重 74, 视力 4.9, 步数 3100",
				String.format("舒张 %s, 收缩 %s, 心率 %s, 血氧 %s, 黏度 %s, 呼吸 %s, BMI %s, 体温 %s, 肺活量 %s, 身高 %s, 体重 %s, 视力 %s, 步数 %s",
						text(detail, R.id.p_real1), text(detail, R.id.p_real2), text(detail, R.id.p_real3),
						text(detail, R.id.p_real4), text(detail, R.id.p_real5), text(detail, R.id.p_real6),
						text(detail, R.id.p_aaaa_tv), text(detail, R.id.p_real8), text(detail, R.id.p_real9),
						text(detail, R.id.p_real10), text(detail, R.id.p_real11), text(detail, R.id.p_real12),
						text(detail, R.id.p_real13)));
		// The date, name, sex and p_can5 texts are joined with spaces so they can be compared in
		// one assertion.
		assertEquals("2026-12-01 08:40:00 姓名：演示用户 性别：男 3.43-5.07", text(detail, R.id.activity_report_borthday_name) + " "
				+ text(detail, R.id.activity_report_detail_name_tv) + " " + text(detail, R.id.activity_report_detail_sex_tv) + " "
				+ text(detail, R.id.p_can5));
	}

	/** The health trend page loads in its WebView; a link opens there and Back walks back through it. */
	@Test
	public void healthTrendWalksBackThroughItsPages() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 2);
		((ViewPager) main.findViewById(R.id.fragment_report_viewpager)).setCurrentItem(2);
		// One second of looper time lets the trend page's activity be built and load its URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_health_wb);
		View progress = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_health_progressBar);
		ShadowWebView shadow = shadowOf(web);
		String page = "http://www.health-server.example:8015/UserData/ActiveUser";
		// The first URL the WebView was asked to load.
		assertEquals(page, shadow.getLastLoadedUrl());
		// the shadow stands in for the web engine: it records the visited pages and reports loads as done
		shadow.pushEntryToHistory(page);
		// The client's page-load callbacks are run as if the load had finished.
		shadow.performSuccessfulPageLoadClientCallbacks();
		String link = "http://www.health-server.example:8015/UserData/Day";
		// Returning true means the client takes the link over; the next assertion shows it loaded
		// the link into this same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		shadow.pushEntryToHistory(link);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadow.getLastLoadedUrl());
		// The progress bar is hidden once the page reports its load as finished.
		assertEquals(View.GONE, progress.getVisibility());

		// Back, as the page's window hands it to the page's activity
		HealthLocusActivity health = (HealthLocusActivity) web.getContext();
		health.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back goes one page back in the WebView's history.
		assertEquals(page, web.getOriginalUrl());
		// at the first page Back goes to the launcher and keeps the app as it is
		health.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(health).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// goBack ran only once, so the second Back started the home screen and did not go back
		// again.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(health.isFinishing() || main.isFinishing());
	}

	/** Refreshing the reports after the backend dropped the token sends the user to log in. */
	@Test
	public void aStaleTokenLeadsToLogin() throws Exception {
		MainActivity main = MainScreen.tab(MainScreen.logIn(), 2);
		View empty = MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_pending_report_empty_tv);
		AppRun.until("the empty message", () -> empty.getVisibility() == View.VISIBLE);
		// The token is dropped only after the empty list has loaded, so the pull that follows is a
		// refresh.
		MainScreen.dropToken(main);
		MainScreen.pullToRefresh(MainScreen.find(main, R.id.fragment_report_viewpager, R.id.activity_pending_report_list));
		MainScreen.loginOpens(main);
	}

	/** The blood pressures of the first rows, once the list holds that many. */
	private static String pressures(ListView list, int rows) throws Exception {
		// The count must match exactly here, not merely reach rows. Footer rows are subtracted, so
		// a loading or all-loaded footer does not count.
		AppRun.until(rows + " reports", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.adapter_report_blood_pressure_tv)).getText());
		}
		return s.toString();
	}

	/** Submits an exam as the exam screens do. */
	private static void submitExam(int systolic) throws Exception {
		HashMap<String, String> p = new HashMap<>();
		// The id and token come from the user MainActivity holds statically, so submitExam works
		// only after a login; it sends whatever token dropToken may have set.
		p.put("UserID", String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		p.put("UserToken", MainActivity.getUserInfo().getData().getUserToken());
		p.put("H_bloodpresure", String.valueOf(systolic));
		p.put("L_bloodpresure", "80");
		p.put("BMI", "22");
		// A one-element array lets the anonymous listener hand its result out. AppRun.until polls
		// until the element is no longer null and returns it.
		final ReportResultData[] done = {null};
		new ReportHttpTask(MainActivity.instance).submitReport("submit", p, new HttpResponseListener<ReportResultData>() {
			@Override
			public void onSuccess(ReportResultData result) {
				done[0] = result;
			}

			// onError does nothing, so a failed submit leaves done[0] null, and the failure shows
			// only as the wait not being met.
			@Override
			public void onError(Throwable e) {
			}
		});
		// The submitted result must carry result code 1.
		assertEquals(1, AppRun.until("the exam submitted", () -> done[0]).getResultCode());
	}

	/**
	 * Reads a field of the report detail screen as a plain string.
	 */
	private static String text(ReportDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
