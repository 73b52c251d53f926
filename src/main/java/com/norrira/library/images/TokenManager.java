/*
 * Keeps one token per process: getToken loads it lazily from LocalStore, and refreshToken posts
 * the serialized DamDevice through HttpRequestQueue, then keeps a parsed reply in memory and in
 * LocalStore. Without force, a kept token answers the callback at once on the caller's thread with
 * true, and no request is sent.
 */
package com.norrira.library.images;

import android.content.Context;

import com.norrira.library.http.ApiUrls;
import com.norrira.library.http.HttpRequestQueue;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.Logger;

import java.nio.charset.Charset;

/**
 * The device's token from the ad server: kept in memory and in the LocalStore, fetched by posting
 * this device (androiddeviceinfo.do), which answers the token as JSON.
 */
public class TokenManager {

    public interface TokenRefreshCallback {
        void onResult(boolean success);
    }

    private static Token token;

    public static synchronized Token getToken() {
        // Until a token exists, each call asks LocalStore again; with no LocalStore instance the
        // result stays null.
        if (token == null && LocalStore.getInstance() != null) {
            token = LocalStore.getInstance().getToken();
        }
        return token;
    }

    // fetches a new token unless one is kept and force is false; the callback (may be null) runs
    // on the main thread
    public static void refreshToken(Context context, boolean force, final TokenRefreshCallback callback) {
        if (!force && getToken() != null) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // Serialized on the caller's thread before enqueueing, so the queued work only carries
        // bytes.
        final byte[] device = DeviceInfo.getDamDevice(context).toByteArray();
        HttpRequestQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                HttpRequestQueue.getInstance().post(ApiUrls.getDeviceInfoUrl(), device, new HttpRequestQueue.ResponseCallback() {
                    @Override
                    public void onResponse(HttpRequestQueue.HttpRequest request) {
                        Token fresh = null;
                        // A failed request, a null body or a null result from fromJsonString
                        // leaves fresh null; the kept token then stays as it was and the callback
                        // gets false.
                        if (request.success && request.responseBody != null) {
                            fresh = Token.fromJsonString(Token.class, new String(request.responseBody, Charset.forName("UTF-8")));
                        }
                        if (fresh != null) {
                            // The same class lock getToken takes, so a reader sees the old token
                            // or the new one whole.
                            synchronized (TokenManager.class) {
                                token = fresh;
                            }
                            if (LocalStore.getInstance() != null) {
                                LocalStore.getInstance().saveToken(fresh);
                            }
                        }
                        Logger.info("Token refresh " + (fresh != null ? "success" : "failed"));
                        if (callback != null) {
                            callback.onResult(fresh != null);
                        }
                    }
                });
            }
        });
    }
}
