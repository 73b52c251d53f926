/*
 * Shows a paged list of diet-category news articles and opens an article in NewsDetailActivity
 * when a row is tapped. In initData, a pull-down refresh that resets to page 1 and a last-item
 * listener that moves to the next page both call getDietInfo. getDietInfo sends the category, the
 * page, and the token and user id from MainActivity. Its callbacks share currentPageCount,
 * isLoading and isAddAll with the listeners to append or replace rows, swap the loading and
 * all-loaded footers, or show the empty text. A -1 result code triggers a re-login followed by the
 * same request.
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
 * Paged news list for category CID_DIET, with pull-down refresh and load-more when the last item
 * becomes visible.
 */
public class DietActivity extends BaseActivity implements TokenInvalidListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private NewsHttpTask newsHttpTask;	
	/**
	 * 1-based page number. It is incremented before a load-more and decremented if that request
	 * fails, so a failed page 3 request leaves it at 2.
	 */
	private int currentPageCount = 1;
	
	private TextView tvEmpty;
	
	/**
	 * Raised when a pull-down refresh begins and lowered once its response or error arrives.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a load-more request is pending; it stops another load-more and tells updateUI to
	 * append.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a load-more returns nothing and cleared by a refresh or in onError. While set, reaching
	 * the end shows the all-loaded footer and sends no request.
	 */
	private boolean isAddAll = false;
	
	/**
	 * Replaced by the server's list on a first-page or refresh response and appended to on
	 * load-more, so appending needs a list from an earlier response.
	 */
	private List<News> news;
	
	/**
	 * Both footers are inflated once without a parent and are attached or detached as loading
	 * progresses.
	 */
	private View footerAll;
	private View footerLoading;
	private NewsAdapter newsAdapter;
	
	@Override
	protected void beforeSetContentView() {
		
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_diet;
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_diet_list);

		tvEmpty = (TextView) findViewById(R.id.activity_diet_empty_tv);

		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all,
				null);
		footerLoading = LayoutInflater.from(this).inflate(
				R.layout.list_footer_loading, null);
	}

	@Override
	protected void initData() {
		newsHttpTask = new NewsHttpTask(this);
		newsHttpTask.setTokenInvalidListener(this);

		// Only pulling from the top triggers a refresh; the end of the list is handled by the
		// last-item listener.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.removeFooterView(footerAll); // 刷新并且移除footer
				// A refresh starts over at page 1 and clears isAddAll so later load-more calls are
				// allowed again.
				currentPageCount = 1;
				isAddAll = false;

				isRefresh = true;

				String updateTime = DateUtils.formatDateTime(DietActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// The last-updated label is set to when this refresh began, with the date and time
				// abbreviated.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

				getDietInfo();
			}
		});

		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!isLoading && !isAddAll) { // 下拉到底部 并且 没有在加载，触发加载
							// This loading footer is taken off by updateUI, by the no-data branch
							// or by onError.
							listView.addFooterView(footerLoading);
							isLoading = true;
							// The page goes up before the request; with pages 1 and 2 shown, page
							// 3 is asked for next.
							currentPageCount++;
							getDietInfo();
						} else if (isAddAll) { // 下拉到底部 并且 已经加载完成，保持footer
							listView.removeFooterView(footerAll); // 刷新并且移除footer
							// Removing first keeps a single all-loaded footer no matter how often
							// the end is reached.
							listView.addFooterView(footerAll);
						}
					}
				});

		// listView is assigned after the listeners because they read it only when they fire.
		listView = pullToRefreshListView.getRefreshableView();
		newsAdapter = new NewsAdapter(this,null);
		listView.setAdapter(newsAdapter);
		// Sent after the adapter is attached, since updateUI gives the rows to newsAdapter.
		getDietInfo();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) parent.getAdapter().getItem(position);
				// Null items are ignored; otherwise the article id goes to NewsDetailActivity
				// under the key "id".
				if (news == null) { // 底部footer
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", news.getArticleID());
				startActivityWithoutFinish(DietActivity.this, NewsDetailActivity.class, bundle);
			}
		});
	}

	private final void getDietInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_DIET);
		// Read fresh on each call, so a retry after re-login sends the token stored by
		// setUserInfo.
		params.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData()
				.getUserToken());
		params.put(UrlConstants.News.KEY_USER_ID,
				MainActivity.getUserInfo().getData().getUserID() + "");
		params.put(UrlConstants.News.KEY_PAGE, currentPageCount + "");
		
		newsHttpTask.getNews("getDiet", params,
				new HttpResponseListener<NewsList>() {

					@Override
					public void onSuccess(NewsList newsInfo) {
						// A null response, null data, null list or zero items all go to the
						// no-data branch; only a non-empty list is treated as data.
						if (null != newsInfo && null != newsInfo.getData() && null != newsInfo.getData().getNewslist() && newsInfo.getData().getNewslist().size() > 0) {
							// On -1, reLogin is asked for a new UserInfo. If it has data, it is
							// stored and this page is requested again; otherwise
							// tokenInvalidAction runs.
							if(newsInfo.getResultCode() == -1) {
								newsHttpTask.reLogin(new ReLoginListener<UserInfo>(){

									@Override
									public void success(UserInfo userInfo) {
										if(null != userInfo && null != userInfo.getData()) {
											MainActivity.setUserInfo(userInfo);
											getDietInfo();
										} else {
											this.failed();
										}
									}

									@Override
									public void failed() {
										tokenInvalidAction(DietActivity.this);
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

						// Runs on every success path, so the refresh view learns the request
						// finished even when no rows came back.
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(Throwable e) {
						pullToRefreshListView.onRefreshComplete();
						// Only a failed load-more rolls the page back; a failed refresh keeps page
						// 1.
						if (isLoading) {
							isLoading = false;
							currentPageCount--;
						}
						isRefresh = false;
						// isAddAll is reset so the next time the end is reached another load-more
						// is tried.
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

		// New rows hide any empty text that an earlier empty response left visible.
		tvEmpty.setVisibility(View.GONE);
		newsAdapter.setList(news);

		if (isLoading) { // 加载完成，移除loading footer，设置为非加载状态(加载完成)
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both launch the home screen through an ACTION_MAIN with CATEGORY_HOME
		// intent and consume the key, so the default Back handling is skipped.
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
		// Invoked by newsHttpTask, for which initData registered this activity as the
		// token-invalid listener.
		tokenInvalidAction(this);
	}

}
