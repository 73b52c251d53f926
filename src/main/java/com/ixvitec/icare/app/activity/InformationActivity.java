/*
 * Shows a paged news list with pull-to-refresh and load-more on scroll. getInformation requests
 * the page in currentPageCount. Its response replaces the list or appends to it, depending on
 * isLoading. A reached end is marked with a footer. An empty page during load-more sets isAddAll,
 * which stops further paging until the next refresh. A result code of -1 with data triggers a
 * re-login and the same request again. Tapping an item opens its article detail.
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

public class InformationActivity extends BaseActivity implements TokenInvalidListener
{
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView tvEmpty;
	private NewsAdapter newsAdapter;
	private List<News> news;
	private NewsHttpTask newsHttpTask;
	/**
	 * One-based page number sent with each request. It is reset to 1 on refresh, raised before a
	 * load-more and lowered again if that load-more fails.
	 */
	private int currentPageCount = 1;
	/**
	 * isRefresh marks a pull in progress and is cleared on every response. isLoading marks an
	 * outstanding next-page request and picks append over replace in updateUI. isAddAll marks that
	 * the last page has been reached.
	 */
	private boolean isRefresh = false, isLoading = false, isAddAll = false;
	private View footerAll, footerLoading;
	
	@Override
	protected void beforeSetContentView()
	{
		
	}
	
	@Override
	protected int setLayoutId()
	{
		return R.layout.activity_infomation;
	}
	
	@Override
	protected void initViews()
	{
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_infomation_list);
		tvEmpty = (TextView) findViewById(R.id.activity_infomation_empty_tv);
		
		// Both footers are inflated once, then added and removed around the list as loading state
		// changes.
		footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all, null);
		footerLoading = LayoutInflater.from(this).inflate(R.layout.list_footer_loading, null);
	}
	
	@Override
	protected void initData()
	{
		newsHttpTask = new NewsHttpTask(this);
		newsHttpTask.setTokenInvalidListener(this);
		
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		pullToRefreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A refresh clears the end marker and restarts at page 1. With isLoading false,
				// the response replaces the list instead of appending.
				listView.removeFooterView(footerAll);
				currentPageCount = 1;
				isAddAll = false;
				isRefresh = true;
				String updateTime = DateUtils.formatDateTime(InformationActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
				getInformation();
			}
		});
		
		pullToRefreshListView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// With pages 1 and 2 shown and neither flag set, reaching the bottom adds the
				// loading footer, raises the page to 3 and requests it.
				if(!isLoading && !isAddAll)
				{
					listView.addFooterView(footerLoading);
					isLoading = true;
					currentPageCount++;
					getInformation();
				}
				else
				{
					if(isAddAll)
					{
						// Removing before adding keeps exactly one end footer, however often the
						// bottom is reached.
						listView.removeFooterView(footerAll);
						listView.addFooterView(footerAll);
					}
				}
			}
		});
		
		// Assigned after the listeners are registered; they read listView only when they fire.
		listView = pullToRefreshListView.getRefreshableView();
		// Starts with no data; setList in updateUI fills it.
		newsAdapter = new NewsAdapter(this, null);
		listView.setAdapter(newsAdapter);
		
		getInformation();
		
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				News news = (News) adapterView.getAdapter().getItem(position);
				if(news == null)
				{
					return; // 底部footer
				}
				Bundle bundle = new Bundle();
				// The article id is passed to NewsDetailActivity under "id".
				bundle.putString("id", news.getArticleID());
				startActivityWithoutFinish(InformationActivity.this, NewsDetailActivity.class, bundle);
			}
		});
	}
	
	private final void getInformation()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_INFO);
		params.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
		params.put(UrlConstants.News.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		params.put(UrlConstants.News.KEY_PAGE, String.valueOf(currentPageCount));
		
		newsHttpTask.getNews("getDiet", params, new HttpResponseListener<NewsList>()
		{
			@Override
			public void onSuccess(NewsList newsInfo)
			{
				// Only a non-empty list counts as data. A result code of -1 is checked only here,
				// so an empty response with -1 is handled as an empty page.
				if(newsInfo != null && newsInfo.getData() != null && newsInfo.getData().getNewslist() != null && newsInfo.getData().getNewslist().size() > 0)
				{
					if(newsInfo.getResultCode() == -1)
					{
						// After a successful re-login, the new user info is stored and the same
						// page is requested again with the fresh token. A null result or a failure
						// goes to tokenInvalidAction.
						newsHttpTask.reLogin( new ReLoginListener<UserInfo>()
						{
							@Override
							public void success(UserInfo userInfo)
							{
								if(userInfo != null && userInfo.getData() != null)
								{
									MainActivity.setUserInfo(userInfo);
									getInformation();
								}
								else
								{
									failed();
								}
							}
							
							@Override
							public void failed()
							{
								tokenInvalidAction(InformationActivity.this);
							}
						});
					}
					else
					{
						updateUI(newsInfo);
					}
				}
				else
				{
					// When no load-more is pending, an empty result shows the empty text. During
					// load-more it marks the end and swaps the loading footer for the end footer.
					if(!isLoading)
					{
						isLoading = false;
						tvEmpty.setVisibility(View.VISIBLE);
					}
					else
					{
						isAddAll = true;
						isLoading = false;
						listView.removeFooterView(footerLoading);
						listView.addFooterView(footerAll);
					}
				}
				
				if(isRefresh)
				{
					isRefresh = false;
				}
				
				// Called after every response, even when no pull gave rise to the request.
				pullToRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onError(Throwable e)
			{
				pullToRefreshListView.onRefreshComplete();
				if(isLoading)
				{
					isLoading = false;
					// Undoes the page increase, so the next scroll retries that page: a failed
					// page 3 goes back to 2, and page 3 is requested again.
					currentPageCount--;
				}
				isRefresh = false;
				isAddAll = false;
				listView.removeFooterView(footerLoading);
				tvEmpty.setVisibility(View.GONE);
			}
		});
	}
	
	private void updateUI(NewsList newsInfo)
	{
		if(isLoading)
		{
			// Appending needs news to have been set by an earlier replace; a first response while
			// isLoading is true would find it null.
			news.addAll(newsInfo.getData().getNewslist());
		}
		else
		{
			news = newsInfo.getData().getNewslist();
		}
		
		tvEmpty.setVisibility(View.GONE);
		// The adapter receives the same list reference that later pages append to.
		newsAdapter.setList(news);
		if(isLoading)
		{
			isLoading = false;
			listView.removeFooterView(footerLoading);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			// As in the other tab activities, back brings the launcher forward without finishing.
			Intent startMain = new Intent(Intent.ACTION_MAIN); // 回到桌面
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void tokenInvalid()
	{
		// Called by newsHttpTask when the token is rejected.
		tokenInvalidAction(this);
	}
}
