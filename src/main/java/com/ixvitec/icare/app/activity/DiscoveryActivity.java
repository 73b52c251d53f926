/*
 * Shows a paged news list in a pull-to-refresh list, loaded from the server through NewsHttpTask.
 * Pulling down resets to page 1 and reloads. Reaching the last item adds a loading footer and asks
 * for the next page. getDiscoveryInfo sends the category, token, user ID and page number, and its
 * callback does one of three things: it logs in again and repeats the request, hands the list to
 * updateUI, or swaps in an "all loaded" footer when a later page comes back empty. The isRefresh,
 * isLoading and isAddAll flags, together with currentPageCount, carry the paging state between
 * these callbacks.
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

public class DiscoveryActivity extends BaseActivity implements TokenInvalidListener
{
    // 新闻数据实体
    private List<News> news;

    // 新闻数据请求类
    private NewsHttpTask newsHttpTask;
    
    // 适配器
    private NewsAdapter newsAdapter;
    
    // 是否刷新
    private boolean isRefresh = false;
    
    // 是否加载更多
    private boolean isLoading = false;
    
    // 是否加载全部
    private boolean isAddAll = false;
    
    // 当前页
    private int currentPageCount = 1;
    
    // listview
    private ListView listView;
    
    // 下拉刷新listview
    private PullToRefreshListView pullToRefreshListView;
    
    // 加载更多时展示的view
    private View footerView;
    
    // 加载完成时展示的view
    private View footerAll;
    
    // 空view
    private TextView tvEmpty;

    @Override
    protected void beforeSetContentView()
    {
    }

    @Override
    protected int setLayoutId()
    {
        return R.layout.activity_discovery;
    }

    @Override
    protected void initViews()
    {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_discovery_list);
        tvEmpty = (TextView) findViewById(R.id.activity_discovery_empty_tv);
        // Both footers are inflated once with no parent, so the same views can be added to and
        // removed from the list again and again.
        footerAll = LayoutInflater.from(this).inflate(R.layout.list_footer_all, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_loading, null);
    }

    @Override
    protected void initData()
    {
        newsHttpTask = new NewsHttpTask(this);
        newsHttpTask.setTokenInvalidListener(this);
        // Only pull-down is enabled here; further pages are fetched by the last-item-visible
        // listener below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A refresh starts over from page 1, so the "all loaded" footer and the isAddAll
                // flag that stops paging are cleared before the request.
                listView.removeFooterView(footerAll);
                currentPageCount = 1;
                isAddAll = false;
                isRefresh = true;
                String label = DateUtils.formatDateTime(DiscoveryActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getDiscoveryInfo();
            }
        });

        // 底部加载更多
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // Blocks duplicate page requests: nothing is fetched while a page is in flight or
                // once everything is loaded. For example, at page 2 with nothing loading, this
                // moves to page 3 and fetches it.
                if (!isLoading && !isAddAll)
                {
                    listView.addFooterView(footerView);
                    isLoading = true;
                    currentPageCount++;
                    getDiscoveryInfo();
                }
                else if (isAddAll)
                {
                    // Removing before adding keeps the "all loaded" footer from being attached
                    // twice when the end of the list is reached more than once.
                    listView.removeFooterView(footerAll);
                    listView.addFooterView(footerAll);
                }

            }
        });

        // The listeners above only use listView when they fire, so assigning it after registering
        // them works as long as no callback runs before this line.
        listView = pullToRefreshListView.getRefreshableView();
        // The adapter starts with no list; updateUI supplies rows later through setList.
        newsAdapter = new NewsAdapter(this, null);
        listView.setAdapter(newsAdapter);
        // The first request runs with isLoading false, so updateUI replaces the list rather than
        // appending to it.
        getDiscoveryInfo();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                News news = (News) parent.getAdapter().getItem(position);
                if (news == null)
                {
                    return; // 底部footer
                }
                // Only real news rows reach this point; the detail screen is opened with the
                // article ID under the key "id".
                Bundle bundle = new Bundle();
                bundle.putString("id", news.getArticleID());
                startActivityWithoutFinish(DiscoveryActivity.this, NewsDetailActivity.class, bundle);
            }
        });
    }


    /**
     * 获取每日发现信息
     */
    private final void getDiscoveryInfo()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(UrlConstants.News.KEY_CID, UrlConstants.News.CID_DISCOVERY);
        // The token and user ID are read from MainActivity's user info each time this runs, so a
        // retry after a new login sends the new token.
        parameters.put(UrlConstants.News.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
        parameters.put(UrlConstants.News.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
        parameters.put(UrlConstants.News.KEY_PAGE, String.valueOf(currentPageCount));
        newsHttpTask.getNews("getDiet", parameters, new HttpResponseListener<NewsList>()
        {
            @Override
            public void onSuccess(final NewsList newsInfo)
            {
                if (newsInfo != null && newsInfo.getData() != null && newsInfo.getData().getNewslist() != null && newsInfo.getData().getNewslist().size() > 0)
                {
                    // A result code of -1 triggers a new login. On success the new user info is
                    // stored and the same request is repeated with the unchanged page number; a
                    // null result counts as failure.
                    if (newsInfo.getResultCode() == -1)
                    {
                        newsHttpTask.reLogin(new ReLoginListener<UserInfo>()
                        {
                            @Override
                            public void success(UserInfo userInfo)
                            {
                                if (userInfo != null && userInfo.getData() != null)
                                {
                                    MainActivity.setUserInfo(userInfo);
                                    getDiscoveryInfo();
                                }
                                else
                                {
                                    failed();
                                }
                            }

                            @Override
                            public void failed()
                            {
                                tokenInvalidAction(DiscoveryActivity.this);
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
                    // An empty or missing list means different things by state. On a first load or
                    // a refresh, the empty-text view is shown. While paging, it means the last
                    // page has been passed, so the loading footer gives way to the "all loaded"
                    // footer and isAddAll stops further requests.
                    if (!isLoading)
                    {
                        isLoading = false;
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        isAddAll = true;
                        isLoading = false;
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerAll);
                    }
                }
                if (isRefresh)
                {
                    isRefresh = false;
                }
                // Runs on every success path, paging included, so the pull-to-refresh header is
                // always closed.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Throwable e)
            {
                pullToRefreshListView.onRefreshComplete();
                // A failed page request rolls the counter back so the next scroll asks for the
                // same page again; for example, a failed page 3 leaves currentPageCount at 2.
                if (isLoading)
                {
                    isLoading = false;
                    currentPageCount--;
                }
                isRefresh = false;
                isAddAll = false;
                listView.removeFooterView(footerView);
                // On error the empty view is hidden rather than shown, and the list keeps whatever
                // rows it already had.
                tvEmpty.setVisibility(View.GONE);
            }
        });
    }


    /**
     * update ui
     * 
     * @param newsInfo
     */
    private void updateUI(NewsList newsInfo)
    {
        // While paging, the new page is added to the end of the list already held in news;
        // otherwise the response list replaces it.
        if (isLoading)
        {
            news.addAll(newsInfo.getData().getNewslist());
        }
        else
        {
            news = newsInfo.getData().getNewslist();
        }
        tvEmpty.setVisibility(View.GONE);
        newsAdapter.setList(news);
        if (isLoading)
        {
            isLoading = false;
            // Paging state is cleared only after the adapter has the new rows, so the next
            // last-item event can request the following page.
            listView.removeFooterView(footerView);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back and Home both start the home screen as a new task instead of finishing this
        // activity, and the key is reported as handled.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void tokenInvalid()
    {
        // Uses the same tokenInvalidAction call as a failed re-login.
        tokenInvalidAction(this);
    }
}
