// Stands in for OkGo's com.lzy.okgo.request.GetRequest (OkGo is not served): a GET with the parameters
// in the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected String fullUrl() {
        try {
            String query = encodedParams();
            return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void send(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
    }
}
