// Stands in for OkGo (com.lzy.okgo), the HTTP library the app calls; it is not served. Only the members
// the app calls, doing real HTTP with java.net.HttpURLConnection on background threads and calling back
// on the main thread. System property okgo.server (e.g. http://localhost:8080) sends every request to that
// server, keeping path and query, so the app's hard-coded hosts (some over https) reach the backend stand-in.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.net.CookieManager;
import java.net.CookieStore;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    /** Cookies the responses set, sent back with later requests to the same host. */
    private final CookieStore cookieStore = new CookieManager().getCookieStore();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** Cancels every running request with this tag; they deliver no callbacks. */
    public void cancelTag(Object tag) {
        Request.cancelTag(tag);
    }

    /** The cookie jar; getCookieStore().removeAll() clears it. */
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
