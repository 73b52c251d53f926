/*
 * Finds where a URL redirects to by sending one GET whose redirect handler refuses to follow, then
 * reading the Location header of that first reply. Success and failure both go to notifyLocation,
 * so whichever path the reply takes, the callback gets an answer on the main looper.
 */
package com.norrira.library.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrira.library.util.StringUtils;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class RedirectResolver {

    public interface LocationCallback {
        void onLocation(String location);
    }

    public static void resolveRedirect(String url, LocationCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Redirects are enabled, but NoRedirectHandler reports that none is requested, so the
        // client stops at the first response and its headers reach the handler.
        client.setEnableRedirects(true);
        client.setRedirectHandler(new NoRedirectHandler());
        client.get(null, url, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                notifyLocation(headers, url, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                notifyLocation(headers, url, callback);
            }
        });
    }

    /**
     * The first header whose name is exactly "Location" wins, with spaces turned into %20, so "a
     * b" becomes "a%20b". A missing or empty Location, or null headers as on a connection failure,
     * returns the original url. A null callback means nothing happens.
     */
    private static void notifyLocation(Header[] headers, String url, LocationCallback callback) {
        if (callback != null) {
            if (headers != null) {
                String location = null;
                for (Header header : headers) {
                    if (StringUtils.isEqual(header.getName(), "Location")) {
                        location = header.getValue().replaceAll(" ", "%20");
                        break;
                    }
                }
                if (StringUtils.isEmpty(location)) {
                    location = url;
                }
                callback.onLocation(location);
                return;
            }
            callback.onLocation(url);
        }
    }

    static class NoRedirectHandler implements RedirectHandler {

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            return false;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) {
            return null;
        }

    }
}
