/*
 * Four fields drive paging: currentPageCount plus the isRefresh, isLoading and isAddAll flags. The
 * pull-to-refresh listener, the last-item listener and the response handler of getVideoInfo all
 * read and change them. A response with resultCode -1 triggers reLogin and then retries the same
 * request. Back and Home send the user to the launcher instead of finishing.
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
import com.ixvitec.icare.app.adapter.NewsAdapter;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.entity.NewsList;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.NewsHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.ReLoginListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshBase;
import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * Pull-to-refresh news list, requested with CID_VIDEO and loaded page by page as the last item comes
 * into view.
 */
public class VideoActivity extends BaseActivity implements
		TokenInvalidListener {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView tvEmpty;

	private List<News> news;
	private NewsAdapter newsAdapter;
	private NewsHttpTask newsHttpTask;
	private View footerAll, footerLoading;
	/**
	 * Page number, starting at 1. It is incremented before a load-more request and decremented
	 * again if that request errors.
	 */
	private int currentPageCount = 1;
	/**
	 * isLoading marks a load-more in flight, isAddAll means an empty page has been reached, and
	 * isRefresh is set during a pull refresh.
	 */
	private boolean isRefresh = false, isLoading = false, isAddAll = false;

	@Override
	protected void beforeSetContentView() {

	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_video;
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_video_list);
		tvEmpty = (TextView) findViewById(R.id.activity_video_empty_tv);
		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all,
				null);
		footerLoading = LayoutInflater.from(this).inflate(
				R.layout.list_footer_loading, null);

	}

	@Override
	protected void initData() {
		
		
		newsHttpTask = new NewsHttpTask(this);
		newsHttpTask.setTokenInvalidListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh returns to page 1 and clears isAddAll, so load-more works
						// again after the list ended.
						listView.removeFooterView(footerAll);
						currentPageCount = 1;
						isAddAll = false;
						isRefresh = true;
						String updateTime = DateUtils.formatDateTime(
								VideoActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								updateTime);
						getVideoInfo();
					}
				});
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The guard blocks overlapping load-more requests. Once everything is
						// loaded, the "all" footer is removed before being added, so it appears
						// only once.
						if (!isLoading && !isAddAll) {
							listView.addFooterView(footerLoading);
							isLoading = true;
							currentPageCount++;
							getVideoInfo();
						} else if (isAddAll) {
							listView.removeFooterView(footerAll);
							listView.addFooterView(footerAll);
						}
					}
				});

		// listView is assigned before the first request, and the listeners above only use it when
		// they fire later. The adapter starts with a null list until the first response arrives.
		listView = pullToRefreshListView.getRefreshableView();
		newsAdapter = new NewsAdapter(this, null);
		listView.setAdapter(newsAdapter);
		getVideoInfo();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) parent.getAdapter().getItem(position);
				// Header or footer rows yield a null item, which opens nothing.
				if (news == null) { // 底部footer
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", news.getArticleID());
				startActivityWithoutFinish(VideoActivity.this,
						NewsDetailActivity.class, bundle);
			}
		});
		
	}

	private final void getVideoInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_VIDEO);
		// Token and user id come from the static MainActivity.getUserInfo(), which must already
		// hold data.
		params.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData()
				.getUserToken());
		params.put(UrlConstants.News.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo()
				.getData().getUserID()));
		params.put(UrlConstants.News.KEY_PAGE, String.valueOf(currentPageCount));
		newsHttpTask.getNews("getDiet", params,
				new HttpResponseListener<NewsList>() {

					@Override
					public void onSuccess(NewsList newsInfo) {
						// The -1 check happens only when the list is non-empty; an empty list
						// always takes the else branch.
						if (newsInfo != null
								&& newsInfo.getData() != null
								&& newsInfo.getData().getNewslist() != null
								&& newsInfo.getData().getNewslist().size() > 0) {
							if (newsInfo.getResultCode() == -1) {
								// On reLogin success the new UserInfo is stored and the same page
								// is requested again; a null result counts as failure and ends in
								// tokenInvalidAction.
								newsHttpTask
										.reLogin(new ReLoginListener<UserInfo>() {

											@Override
											public void success(UserInfo userInfo) {
												if (userInfo != null
														&& userInfo.getData() != null) {
													MainActivity
															.setUserInfo(userInfo);
													getVideoInfo();
												} else {
													failed();
												}
											}

											@Override
											public void failed() {
												tokenInvalidAction(VideoActivity.this);
											}
										});
							} else {
								updateUI(newsInfo);
							}
						} else {
							// An empty first page or refresh shows the empty text. An empty
							// load-more marks the end instead. For example, if pages 1 and 2 had
							// items and page 3 is empty, isAddAll becomes true with
							// currentPageCount at 3, and later last-item events only re-show the
							// footer.
							if (!isLoading) {
								isLoading = false;
								tvEmpty.setVisibility(View.VISIBLE);
							} else {
								isAddAll = true;
								isLoading = false;
								listView.removeFooterView(footerLoading);
								listView.addFooterView(footerAll);
							}

						}
						if (isRefresh) {
							isRefresh = false;
						}
						pullToRefreshListView.onRefreshComplete();

					}

					@Override
					public void onError(Throwable e) {
						pullToRefreshListView.onRefreshComplete();
						// Rolls back the failed load-more, e.g. from 3 to 2, so the next scroll
						// asks for page 3 again.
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

	private void updateUI(NewsList newsInfo) {
		// Load-more appends to the current list, while the first load and refresh replace it.
		if (isLoading) {
			news.addAll(newsInfo.getData().getNewslist());
		} else {
			news = newsInfo.getData().getNewslist();
		}
		tvEmpty.setVisibility(View.GONE);
		newsAdapter.setList(news);
		if (isLoading) {
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys open the home screen in a new task and consume the event, leaving this
		// activity in the background.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void tokenInvalid() {
		tokenInvalidAction(this);
	}

}
