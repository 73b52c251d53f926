/*
 * Shows the user's pending exam reports in a pull-to-refresh list and loads them page by page
 * through the report HTTP task. Three triggers call getPendingReport: the first load in initData,
 * a pull from the top or an UPDATE_ACTION local broadcast (both restart at page 1), and reaching
 * the last item (which asks for the next page). These triggers and the response callbacks share
 * currentPageCount and the isLoading and isAddAll flags. isLoading marks an append in progress and
 * decides whether a result is appended or replaces the list. isAddAll records that a next page
 * came back with no list. Tapping a row opens ReportDetailActivity with the report id, and the
 * receiver registered in initData is unregistered in onDestroy.
 */
package com.ixvitec.icare.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.adapter.ReportAdapter;
import com.ixvitec.icare.app.entity.Report;
import com.ixvitec.icare.app.entity.ReportList;
import com.ixvitec.icare.app.http.ReportHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshBase;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检查待报告界面
 */
public class PendingReportActivity extends BaseActivity implements TokenInvalidListener {

	private ReportHttpTask reportHttpTask;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private boolean isRefresh = false;
	/**
	 * True while a next-page request is out; it makes updateUI append rather than replace, and it
	 * blocks further end-of-list loads until a response or an error clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a next-page reply has no report list, and stops further end-of-list requests until
	 * a pull-to-refresh or an UPDATE_ACTION broadcast resets it.
	 */
	private boolean isAddAll = false;
	/**
	 * footerAll marks that every page is loaded; footerLoading is shown while a next page is being
	 * fetched.
	 */
	private View footerAll;
	private View footerLoading;

	/**
	 * The first load from initData sends page 1. A pull-to-refresh or an UPDATE_ACTION broadcast
	 * restarts at 1, and each end-of-list load adds one before requesting.
	 */
	private int currentPageCount = 1;
	/**
	 * The adapter is built on this list; updateUI either appends to it or replaces it with the
	 * list from the response.
	 */
	private List<Report> list = new ArrayList<Report>();
	private ReportAdapter reportAdapter;
	private TextView tvEmpty;
	private DataReceiver dataReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Action that another screen sends via LocalBroadcastManager to make this list reload from
	 * page 1.
	 */
	public static final String UPDATE_ACTION = "exam.update";

	@Override
	protected void beforeSetContentView() {
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_pending_report;
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_pending_report_list);
		tvEmpty = (TextView) findViewById(R.id.activity_pending_report_empty_tv);

		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all, null);
		footerLoading = LayoutInflater.from(this).inflate(R.layout.list_footer_loading, null);

		// Only pulling from the top is enabled; loading more comes from the last-item listener
		// instead.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 底边
				listView.removeFooterView(footerAll);

				// Restart at page 1 and clear the all-loaded state so end-of-list loads work again
				// after the refresh.
				currentPageCount = 1;
				isAddAll = false;
				isRefresh = true;

				String label = DateUtils.formatDateTime(PendingReportActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 请求数据
				getPendingReport();
			}
		});
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: on page 2 with no load running, the loading footer is added, the page
				// becomes 3 and page 3 is requested; another call before the reply does nothing
				// because isLoading is true.
				if (!isLoading && !isAddAll) {
					listView.addFooterView(footerLoading);
					isLoading = true;
					currentPageCount++;
					// 请求数据
					getPendingReport();
				} else {
					if (isAddAll) {
						listView.removeFooterView(footerAll);
						listView.addFooterView(footerAll); // 过早移除listFooterView，导致listview不到底部，所以以此种方式让用户看了感受踏实些
					}
				}
			}
		});
		// listView is assigned here, after the listeners above are set up; those listeners only
		// read it when they fire.
		listView = pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions also count the footers, and a footer row gives a null item, which is
				// checked next.
				Report report = (Report) parent.getAdapter().getItem(position);
				if (report == null) { // 底部footer
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt(ReportDetailActivity.ID, report.getId());
				startActivityWithoutFinish(PendingReportActivity.this, ReportDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void initData() {
		// The receiver is registered before the first request, so any UPDATE_ACTION from here on
		// triggers a reload.
		initReceiver();
		reportHttpTask = new ReportHttpTask(this);
		reportHttpTask.setTokenInvalidListener(this);
		reportAdapter = new ReportAdapter(this, list);
		listView.setAdapter(reportAdapter);
		// Initial request, sent with currentPageCount still 1.
		getPendingReport();
	}

	/**
	 * 获取待报告信息
	 */
	private void getPendingReport() {
		// Token and user id come from the user info held by MainActivity; the page is the current
		// value of currentPageCount.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.Report.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
		params.put(UrlConstants.Report.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		params.put(UrlConstants.Report.KEY_PAGE, String.valueOf(currentPageCount));
		reportHttpTask.getPendingReports("pendingReport", params, new HttpResponseListener<ReportList>() {

			@Override
			public void onSuccess(ReportList reportList) {
				// A reply counts as data only if the wrapper, its data and its report list are all
				// non-null; anything else is treated as no reports.
				if (reportList != null && reportList.getData() != null && reportList.getData().getReportlist() != null) {
					updateUI(reportList);
				} else {
					if (!isLoading) { // 第一次
						isLoading = false;
						tvEmpty.setVisibility(View.VISIBLE);
					} else {
						// During a next-page load, an empty reply means every page is loaded, so
						// the loading footer is swapped for the all-loaded footer.
						isAddAll = true;
						isLoading = false;
						listView.removeFooterView(footerLoading);
						listView.addFooterView(footerAll);
					}
				}
				// Runs on both branches so the pull header stops spinning whether or not data
				// arrived.
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(Throwable error) {
				pullToRefreshListView.onRefreshComplete();
				// A failed next-page load rolls the page back, for example from 3 to 2, so the
				// next end-of-list load asks for page 3 again.
				if (isLoading) {
					isLoading = false;
					currentPageCount--;
				}
				isRefresh = false;
				isAddAll = false;
				listView.removeFooterView(footerLoading);
				tvEmpty.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化广播接收器
	 */
	private final void initReceiver() {
		dataReceiver = new DataReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		localBroadcastManager.registerReceiver(dataReceiver, filter);
	}

	/**
	 * Reloads on an UPDATE_ACTION local broadcast from page 1, as a pull-to-refresh does: the
	 * "all loaded" flag and footer are cleared first. Any exception from the request is swallowed.
	 */
	private class DataReceiver extends BroadcastReceiver {
		public DataReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UPDATE_ACTION)) {
				try {
					listView.removeFooterView(footerAll);
					currentPageCount = 1;
					isAddAll = false;
					getPendingReport();
				} catch (Exception ex) {
				}
			}
		}
	}

	private void updateUI(ReportList reportList) {
		// isLoading is still true during a next-page load, so the page is appended; on the first
		// load, a refresh or a broadcast, the response list replaces the current one.
		if (isLoading) {
			list.addAll(reportList.getData().getReportlist());
		} else {
			list = reportList.getData().getReportlist();
		}

		tvEmpty.setVisibility(View.GONE);
		// The list is passed back to the adapter because the replace branch swaps in a different
		// list object.
		reportAdapter.setList(list);
		if (isLoading) {
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back and Home both start the home screen with a new-task intent and report the key as
		// handled, so Back does not finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void tokenInvalid() {
		// Called by the report task when the token is rejected; the handling is passed to the base
		// class.
		tokenInvalidAction(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initReceiver.
		localBroadcastManager.unregisterReceiver(dataReceiver);
		ActivityManager.finishActivity(this);
	}
}
