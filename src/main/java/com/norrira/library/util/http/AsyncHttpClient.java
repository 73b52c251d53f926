package com.norrira.library.util.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.RedirectHandler;

/**
 * The library's asynchronous HTTP client, handing on to loopj's android-async-http.
 */
public class AsyncHttpClient {

    private final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    // retries of a failed request and the pause between them
    public void a(int maxRetries, int retryPauseMillis) {
        client.setMaxRetriesAndTimeout(maxRetries, retryPauseMillis);
    }

    // a header sent with every request
    public void a(String name, String value) {
        client.addHeader(name, value);
    }

    public void a(boolean enableRedirects) {
        client.setEnableRedirects(enableRedirects);
    }

    public void a(RedirectHandler redirectHandler) {
        client.setRedirectHandler(redirectHandler);
    }

    // GET
    public void a(Context context, String url, AsyncResponseHandler handler) {
        client.get(context, url, handler);
    }

    // GET with headers and query parameters
    public void a(Context context, String url, Header[] headers, RequestParams params, AsyncResponseHandler handler) {
        client.get(context, url, headers, params, handler);
    }

    // POST of a body
    public void a(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncResponseHandler handler) {
        client.post(context, url, headers, entity, contentType, handler);
    }
}
