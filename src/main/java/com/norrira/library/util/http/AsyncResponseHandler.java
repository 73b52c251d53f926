package com.norrira.library.util.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Receives a response of AsyncHttpClient on the given looper: a 2xx answer goes to the success
 * method, everything else (3xx and up, no answer) to the failure method.
 */
public abstract class AsyncResponseHandler extends AsyncHttpResponseHandler {

    public AsyncResponseHandler(Looper looper) {
        super(looper);
    }

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        a(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        a(statusCode, headers, responseBody, error);
    }
}
