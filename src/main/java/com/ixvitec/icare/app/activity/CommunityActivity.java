/*
 * Shows a paged list of community-category news articles and opens an article's detail screen when
 * a row is tapped. initData sets up two triggers that both call getCommunityActivityInfo: a
 * pull-down refresh that restarts at page 1, and a last-item listener that requests the next page.
 * That request sends the category, the token and user id from MainActivity's UserInfo, and the
 * page number. The response callbacks share currentPageCount, isLoading and isAddAll with those
 * listeners to decide whether to replace or append rows and which footer or empty text to show. A
 * result code of -1 starts a re-login, after which the same request is sent again.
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
 * Paged news list for category CID_COMMUNITY, with pull-down refresh and load-more when the last item
 * becomes visible.
 */
public class CommunityActivity extends BaseActivity implements TokenInvalidListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	private NewsHttpTask newsHttpTask;
	
	/**
	 * 1-based page sent with each request. A load-more raises it before sending and onError lowers
	 * it again, so a failed request for page 2 leaves it at 1 and the next attempt asks for page 2
	 * again.
	 */
	private int currentPageCount = 1;
	/**
	 * A first-page or refresh response replaces this reference with the server's list, and a
	 * load-more response appends to it, so appending needs a list set by an earlier response.
	 */
	private List<News> news;
	
	/**
	 * Set when a pull-down refresh starts and cleared when that response or error arrives.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a load-more request is in flight; it blocks a second load-more and tells updateUI
	 * to append rather than replace.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a load-more returns no items and cleared by a refresh or in onError. While set, reaching
	 * the end shows the all-loaded footer instead of requesting.
	 */
	private boolean isAddAll = false;
	
	private TextView tvEmpty;
	
	/**
	 * Footers are inflated once with no parent and are then added to or removed from the list as
	 * the loading state changes.
	 */
	private View footerAll;
	private View footerLoading;
	private NewsAdapter newsAdapter;
	
	@Override
	protected void beforeSetContentView() {
		
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_community;
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_community_list);

		tvEmpty = (TextView) findViewById(R.id.activity_community_empty_tv);

		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all,
				null);
		footerLoading = LayoutInflater.from(this).inflate(
				R.layout.list_footer_loading, null);
	}

	@Override
	protected void initData() {
		newsHttpTask = new NewsHttpTask(this);
		newsHttpTask.setTokenInvalidListener(this);
		
		// Only a pull from the top refreshes; reaching the end is handled by the last-item
		// listener below.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.removeFooterView(footerAll); // 刷新并且移除footer
				// A refresh restarts at page 1 and clears isAddAll, so load-more works again even
				// after the end was reached earlier.
				currentPageCount = 1;
				isAddAll = false;

				isRefresh = true;

				String updateTime = DateUtils.formatDateTime(
						CommunityActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// The header's last-updated label shows the time this refresh began, with the date
				// and time abbreviated.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						updateTime);

				getCommunityActivityInfo();
			}
		});

		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!isLoading && !isAddAll) { // 下拉到底部 并且 没有在加载，触发加载
							// The loading footer added here is removed by updateUI, by the no-data
							// branch or by onError.
							listView.addFooterView(footerLoading);
							isLoading = true;
							// The page number rises before the request is sent, so after pages 1
							// to 3 are shown, page 4 is requested.
							currentPageCount++;
							getCommunityActivityInfo();
						} else if (isAddAll) { // 下拉到底部 并且 已经加载完成，保持footer
							listView.removeFooterView(footerAll); // 刷新并且移除footer
							// Removing the footer before adding it keeps a single copy at the
							// bottom, however many times the end is reached.
							listView.addFooterView(footerAll);
						}
					}
				});

		// The listeners above read listView only when they fire, so it can be assigned after they
		// are registered.
		listView = pullToRefreshListView.getRefreshableView();
		newsAdapter = new NewsAdapter(this,null);
		listView.setAdapter(newsAdapter);
		// The first request is sent only after the adapter is attached, because updateUI passes
		// its rows to newsAdapter.
		getCommunityActivityInfo();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) parent.getAdapter().getItem(position);
				// A null item is skipped. Otherwise the article id is passed to NewsDetailActivity
				// under the key "id".
				if (news == null) { // 底部footer
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", news.getArticleID());
				startActivityWithoutFinish(CommunityActivity.this, NewsDetailActivity.class, bundle);
			}
		});
	}
	
	private final void getCommunityActivityInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_COMMUNITY);
		// The token and user id are read on every call, so a retry after re-login uses the values
		// stored by setUserInfo.
		params.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData()
				.getUserToken());
		params.put(UrlConstants.News.KEY_USER_ID,
				MainActivity.getUserInfo().getData().getUserID() + "");
		params.put(UrlConstants.News.KEY_PAGE, currentPageCount + "");
		
		newsHttpTask.getNews("getDiet", params,
				new HttpResponseListener<NewsList>() {

					@Override
					public void onSuccess(NewsList newsInfo) {
						// Only a non-empty list counts as data. A null response, null data, null
						// list or zero items all take the no-data branch below.
						if (null != newsInfo && null != newsInfo.getData() && null != newsInfo.getData().getNewslist() && newsInfo.getData().getNewslist().size() > 0) {
							// On -1, reLogin fetches a new UserInfo. If it has data, it is stored
							// and the same page is requested again; otherwise tokenInvalidAction
							// runs.
							if(newsInfo.getResultCode() == -1) {
								newsHttpTask.reLogin(new ReLoginListener<UserInfo>(){

									@Override
									public void success(UserInfo userInfo) {
										if(null != userInfo && null != userInfo.getData()) {
											MainActivity.setUserInfo(userInfo);
											getCommunityActivityInfo();
										} else {
											this.failed();
										}
									}

									@Override
									public void failed() {
										tokenInvalidAction(CommunityActivity.this);
									}});
							} else {
								updateUI(newsInfo);
							}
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

						if (isRefresh) {
							isRefresh = false;
						}

						// Reached on every success path, so the refresh view is told the request
						// ended whether or not rows came back.
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(Throwable e) {
						pullToRefreshListView.onRefreshComplete();
						// Only a failed load-more rolls the page back; a failed refresh leaves the
						// page at 1.
						if (isLoading) {
							isLoading = false;
							currentPageCount--;
						}
						isRefresh = false;
						// Clearing isAddAll lets the next time the end is reached try a load-more
						// again.
						isAddAll = false;
						listView.removeFooterView(footerLoading);
						tvEmpty.setVisibility(View.GONE);
					}
				});
	}

	private void updateUI(NewsList newsInfo) {
		if (isLoading) { // 获取数据完成，如果是加载状态，则appen，否则刷新
			news.addAll(newsInfo.getData().getNewslist());
		} else {
			news = newsInfo.getData().getNewslist();
		}

		// Incoming rows hide any empty text that an earlier empty response showed.
		tvEmpty.setVisibility(View.GONE);
		newsAdapter.setList(news);

		if (isLoading) { // 加载完成，移除loading footer，设置为非加载状态(加载完成)
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both start the home screen through an ACTION_MAIN with CATEGORY_HOME
		// intent and consume the key, so the default Back handling does not run.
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
		// newsHttpTask calls this because initData registers this activity as its token-invalid
		// listener.
		tokenInvalidAction(this);
	}

}
