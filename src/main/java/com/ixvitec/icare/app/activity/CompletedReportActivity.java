/*
 * Shows the user's completed reports as a paged list with pull-down refresh and load-more at the
 * end, and opens a report's detail screen on tap. initViews wires both listeners and assigns
 * listView. initData then creates the task and adapter, attaches the adapter to that listView and
 * makes the first request, so it relies on initViews having run. getCompletedReport sends the
 * token, user id and page from MainActivity's UserInfo. Its callbacks share isLoading, isAddAll
 * and currentPageCount with the listeners to append or replace rows and to show the footers or the
 * empty text.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshBase;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompletedReportActivity extends BaseActivity implements TokenInvalidListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView tvEmpty;
	private ReportAdapter reportAdapter;
	
	private ReportHttpTask reportHttpTask;

	/**
	 * Set when a refresh starts and cleared only in onError.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a load-more request is in flight; it blocks further load-more calls and makes
	 * updateUI append.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a load-more gets no list, and cleared by a refresh or in onError. While set,
	 * reaching the end shows the all-loaded footer instead of requesting.
	 */
	private boolean isAddAll = false;
	
	private View footerAll;
	private View footerLoading;
	
	/**
	 * Starts at 1, so the first request sends page 1. A refresh resets it to 1, and load-more
	 * increments before requesting, e.g. 1, then 2, 3.
	 */
	private int currentPageCount = 1;
	
	/**
	 * Starts empty and is handed to the adapter. A response that is not a load-more replaces this
	 * reference with the server's list, and a load-more appends to whichever list is current.
	 */
	private List<Report> list = new ArrayList<Report>();
	
	@Override
	protected void beforeSetContentView() {
		
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_completed_report;
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_completed_report_list);
		tvEmpty = (TextView) findViewById(R.id.activity_completed_report_empty_tv);

		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all,
				null);
		footerLoading = LayoutInflater.from(this).inflate(
				R.layout.list_footer_loading, null);
		// Only a pull from the top refreshes; more pages come from the last-item listener.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.removeFooterView(footerAll); // 刷新并且移除footer
				// A refresh goes back to page 1 and re-enables load-more by clearing isAddAll.
				currentPageCount = 1;
				isAddAll = false;

				isRefresh = true;

				String updateTime = DateUtils.formatDateTime(
						CompletedReportActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						updateTime);

				getCompletedReport();
			}
		});

		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!isLoading && !isAddAll) { // 下拉到底部 并且
														// 没有在加载，触发加载
							listView.addFooterView(footerLoading);
							isLoading = true;
							// Incremented before the request, so after page 1 the first load-more
							// asks for page 2.
							currentPageCount++;
							getCompletedReport();
						} else if (isAddAll) { // 下拉到底部
												// 并且
												// 已经加载完成，保持footer
							listView.removeFooterView(footerAll); // 刷新并且移除footer
							// Removing before adding keeps exactly one all-loaded footer at the
							// bottom.
							listView.addFooterView(footerAll);
						}
					}
				});

		// The listeners read listView only when they fire; initData uses it straight away to
		// attach the adapter.
		listView = pullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void initData() {
		reportHttpTask = new ReportHttpTask(this);
		reportHttpTask.setTokenInvalidListener(this);
		reportAdapter = new ReportAdapter(this,list);
		listView.setAdapter(reportAdapter);
		// The first request is sent after the adapter is attached, because updateUI hands its list
		// to reportAdapter.
		getCompletedReport();
	}
	
	private void getCompletedReport() {
		HashMap<String,String> params = new HashMap<String,String>();
		// The token and user id are read from MainActivity at each call rather than cached.
		params.put(UrlConstants.Report.KEY_TOKEN, MainActivity.getUserInfo().getData()
				.getUserToken());
		params.put(UrlConstants.Report.KEY_USER_ID,
				MainActivity.getUserInfo().getData().getUserID() + "");
		params.put(UrlConstants.Report.KEY_PAGE, currentPageCount+ "");
		reportHttpTask.getCompletedReports("pendingReport", params,
				new HttpResponseListener<ReportList>() {

					@Override
					public void onSuccess(ReportList reportList) {
						// Only nulls count as no data here. An empty list still goes to updateUI,
						// where a load-more appends nothing and clears isLoading without setting
						// isAddAll.
						if (null != reportList && null != reportList.getData() && null != reportList.getData().getReportlist()) {
							updateUI(reportList);
						} else { // 无数据
							if (isLoading) { // 如果加载时候数据为空，则移除loading footer并且加载all footer
												// ，标志全部加载完成
								isAddAll = true;
								isLoading = false;
								listView.removeFooterView(footerLoading);
								listView.addFooterView(footerAll);
							} else { // 第一次加载数据为空，则提示用户empty
								isLoading = false;
								tvEmpty.setVisibility(View.VISIBLE);
							}
						}

						// Reached on every success, with or without rows, so the refresh view is
						// told the request ended.
						pullToRefreshListView.onRefreshComplete();
						
						// The click listener is set again after each successful response,
						// replacing the previous one, so taps before the first success do nothing.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								Report report = (Report) parent
										.getAdapter().getItem(
												position);
								if (report == null) { // 底部footer
									return;
								}
								Bundle bundle = new Bundle();
								// The report id is passed as an int under ReportDetailActivity.ID.
								bundle.putInt(ReportDetailActivity.ID,report.getId());
								startActivityWithoutFinish(
										CompletedReportActivity.this,
										ReportDetailActivity.class, bundle);
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						pullToRefreshListView.onRefreshComplete();
						// Only a failed load-more undoes the page increment; for example, a failed
						// page 3 request returns the count to 2.
						if (isLoading) {
							isLoading = false;
							currentPageCount--;
						}
						isRefresh = false;
						// Clearing isAddAll lets reaching the end try another load-more after an
						// error.
						isAddAll = false;
						listView.removeFooterView(footerLoading);
						tvEmpty.setVisibility(View.GONE);
					}
				});
	}
	
	private void updateUI(ReportList reportList) {
		if (isLoading) { // 获取数据完成，如果是加载状态，则appen，否则刷新
			list.addAll(reportList.getData().getReportlist());
		} else {
			list = reportList.getData().getReportlist();
		}

		// Rows arriving hide any empty text shown by an earlier response.
		tvEmpty.setVisibility(View.GONE);
		reportAdapter.setList(list);

		if (isLoading) { // 加载完成，移除loading footer，设置为非加载状态(加载完成)
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both start the home screen with an ACTION_MAIN with CATEGORY_HOME intent
		// and return true, so the key is consumed and this activity's default Back handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void tokenInvalid() {
		// reportHttpTask calls this because initData registers this activity as its token-invalid
		// listener.
		tokenInvalidAction(this);
	}
}
