/*
 * Holds one process-wide AsyncHttpClient and a TaskQueue for the rest of the library. getInstance
 * builds the singleton lazily. The constructor starts the TaskQueue and a "q_http" HandlerThread
 * whose one posted runnable loops forever, running whatever the queue hands it. get and post wrap
 * each call in an HttpRequest, which sends protobuf-typed requests through the shared client and
 * reports on the main looper via ResponseCallback. The same HttpRequest object carries both the
 * request and its result and can be sent again through retry.
 */
package com.norrira.library.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrira.library.util.Logger;
import com.norrira.library.util.StringUtils;
import com.norrira.library.util.TaskQueue;

import java.net.HttpURLConnection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class HttpRequestQueue {

    private static HttpRequestQueue instance;

    private TaskQueue taskQueue;
    private HandlerThread thread;
    private Handler handler;
    private AsyncHttpClient client;
    private Lock lock = new ReentrantLock();

    private HttpRequestQueue() {
        client = new AsyncHttpClient();
        taskQueue = new TaskQueue();
        taskQueue.start();

        thread = new HandlerThread("q_http");
        thread.start();
        handler = new Handler(thread.getLooper());
        // This runnable never returns, so the "q_http" looper runs nothing but tasks taken from
        // taskQueue, one after another.
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    taskQueue.take().run();
                }
            }
        });
        // Turns off the client's own retries, so any retrying is left to HttpRequest.retry and its
        // counter.
        client.setMaxRetriesAndTimeout(0, 0);
    }

    /**
     * The first call creates the client, the TaskQueue and the handler thread; every later call
     * returns that same object.
     */
    public static HttpRequestQueue getInstance() {
        if (instance == null) {
            instance = new HttpRequestQueue();
        }
        return instance;
    }

    /**
     * Headers are added to the shared client, so every later request through it carries them;
     * calling this also creates the singleton if none exists yet.
     */
    public static void setCommonHeader(String name, String value) {
        Logger.d("Set common http heder [" + name + ":" + value + "]");
        getInstance().client.addHeader(name, value);
    }

    /**
     * Zero or negative counts are ignored, and the TaskQueue keeps its current count.
     */
    public void setThreadCount(int count) {
        if (count > 0) {
            taskQueue.setThreadCount(count);
        }
    }

    public void enqueue(Runnable runnable) {
        taskQueue.enqueue(runnable);
    }

    public void get(String url, ResponseCallback callback) {
        sendRequest("GET", url, null, callback);
    }

    public void post(String url, byte[] body, ResponseCallback callback) {
        sendRequest("POST", url, body, callback);
    }

    /**
     * Each call gets a fresh HttpRequest that starts at once on the client; it does not pass
     * through taskQueue.
     */
    private void sendRequest(String method, String url, byte[] body, ResponseCallback callback) {
        HttpRequest request = new HttpRequest();
        request.method = method;
        request.url = url;
        request.requestBody = body;
        request.callback = callback;
        request.execute(client);
    }

    /**
     * Only the TaskQueue is stopped; the handler thread and the client are left as they are.
     */
    public void stop() {
        taskQueue.stop();
    }

    public interface ResponseCallback {
        void onResponse(HttpRequest request);
    }

    /**
     * The public result fields are written by the response handler just before callback runs.
     * retryCount and retryDelay keep their values across re-executions of the same object.
     */
    public static class HttpRequest {

        public boolean success = false;
        public Throwable error = null;
        public byte[] responseBody = null;
        public byte[] requestBody = null;
        public int statusCode = 0;

        public String method;
        public String url;

        int retryCount = 0;
        /**
         * Starts at 1 and doubles on each retry, capped at 30: 2, 4 and 8 after three retries, and
         * it would reach 30 by the fifth.
         */
        int retryDelay = 1;

        AsyncHttpClient client;
        ResponseCallback callback;

        /**
         * Keeps the client so retry can send the request again, and builds a new handler on every
         * execution.
         */
        void execute(AsyncHttpClient client) {
            this.client = client;
            BasicHeader[] headers = new BasicHeader[]{
                    new BasicHeader("Content-Type", "application/x-protobuf"),
                    new BasicHeader("Accept", "application/x-protobuf"),
                    new BasicHeader("Connection", "close")
            };

            // The handler is bound to the main looper, so onSuccess, onFailure and the callback
            // all run on the main thread.
            AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.d("Requesting[DONE " + statusCode + "][" + method + "][" + url + "]");
                    HttpRequest.this.success = true;
                    HttpRequest.this.error = null;
                    HttpRequest.this.statusCode = statusCode;
                    // A 204 reply stores an empty array, so a successful no-content response never
                    // leaves whatever body the client passed.
                    HttpRequest.this.responseBody = (statusCode == HttpURLConnection.HTTP_NO_CONTENT) ? new byte[0] : responseBody;
                    if (callback != null) {
                        callback.onResponse(HttpRequest.this);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.d("Requesting[FAILED.][" + method + "][" + url + "]\n" + error.toString());
                    HttpRequest.this.success = false;
                    HttpRequest.this.error = error;
                    HttpRequest.this.statusCode = statusCode;
                    HttpRequest.this.responseBody = responseBody;
                    if (callback != null) {
                        callback.onResponse(HttpRequest.this);
                    }
                }

            };

            // Only "GET" and "POST" are sent; any other method string sends nothing, logs the
            // "ING." line, and never calls callback.
            if (StringUtils.isEqual(method, "GET")) {
                client.get(null, url, headers, null, httpHandler);
            }
            if (StringUtils.isEqual(method, "POST")) {
                ByteArrayEntity entity = new ByteArrayEntity(requestBody);
                client.post(null, url, headers, entity, "application/x-protobuf", httpHandler);
            }
            Logger.d("Requesting[ING.][" + method + "][" + url + "]");
        }

        /**
         * Allows three retries: counts 0, 1 and 2 give true, and 3 gives false.
         */
        public boolean canRetry() {
            return retryCount < 3;
        }

        public int getRetryDelay() {
            return retryDelay;
        }

        /**
         * Count and delay advance before client is checked. The request is resent at once, since
         * nothing here waits for getRetryDelay, and canRetry is not consulted. It returns false
         * only when execute has never run.
         */
        public boolean retry() {
            retryCount += 1;
            retryDelay = Math.min(retryDelay * 2, 30);
            if (client == null) {
                return false;
            } else {
                execute(client);
                return true;
            }
        }
    }

}
