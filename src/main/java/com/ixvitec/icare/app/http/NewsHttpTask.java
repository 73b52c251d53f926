/*
 * Loads the news list and a single news item by POST through BaseTask, then parses each body in
 * the background into NewsList or NewsInfo. Both requests share one outcome rule. A transport
 * error goes to onError with the response's exception, a parse exception or null entity goes to
 * onError, result code -1 goes only to tokenInvalidListener, and everything else goes to
 * onSuccess. Each call's key is the tag that BaseTask.cancel matches.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.NewsInfo;
import com.ixvitec.icare.app.entity.NewsList;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class NewsHttpTask extends BaseTask {

    public NewsHttpTask(Context context) {
        super(context);
    }
    /**
     * 获取新闻列表
     */
    public final void getNews(String key,
                                 HashMap<String, String> params,
                                 final HttpResponseListener<NewsList> responseListener) {
        // Offline calls return inside httpPost before either callback below can run, so the
        // listener hears nothing.
        httpPost(key, UrlConstants.News.URL_NEWS_LIST, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed before anything reaches the listener; an HTTP success
                        // can still end in onError or in the token path.
                        parseNews(response.body(), responseListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (responseListener != null) {
                            responseListener.onError(response.getException());
                        }
                    }
                });
    }


    /**
     * 获取新闻详情
     */
    public final void getNewsDetail(String key,
                              HashMap<String, String> params,
                              final HttpResponseListener<NewsInfo> responseListener) {
        // Same flow as getNews, but against the details URL and parsed into NewsInfo.
        httpPost(key, UrlConstants.News.URL_NEWS_DETAILS, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                          parseNewsInfo(response.body(), responseListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (responseListener != null) {
                            responseListener.onError(response.getException());
                        }
                    }
                });
    }

    /**
     * 解析新闻列表
     */
    private void parseNews(String response, final HttpResponseListener<NewsList> responseListener) {
        // parseEntity has already handled fastjson exceptions by routing them to onParseError
        // below, so only the null check and the result code remain here.
        parseEntity(response, NewsList.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    NewsList newsList = (NewsList) object;
                    // For a result code of -1, tokenInvalid is called and responseListener is left
                    // without any callback.
                    if (newsList.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(newsList);
                    }
                } else {
                    // A null entity is passed on as onError(null), the same as in the other
                    // parsers in this package.
                    if (responseListener != null) {
                        responseListener.onError(null);
                    }
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }
        });
    }

    /**
     * 解析新闻详情
     */
    private void parseNewsInfo(String response, final HttpResponseListener<NewsInfo> responseListener) {
        // Mirrors parseNews for the single-item reply: null goes to onError(null), -1 goes to
        // tokenInvalid only, and anything else goes to onSuccess.
        parseEntity(response, NewsInfo.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    NewsInfo newsInfo = (NewsInfo) object;
                    // Returning here means getNewsDetail's listener never completes for this
                    // reply.
                    if (newsInfo.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(newsInfo);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onError(null);
                    }
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }
        });
    }
}
