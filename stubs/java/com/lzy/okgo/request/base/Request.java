// Stands in for OkGo's com.lzy.okgo.request.base.Request (OkGo is not served): a request's tag and
// parameters, and execute(), which runs it on a background thread with java.net.HttpURLConnection and
// calls back on the main thread. A request cancelled by tag calls back nothing.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private static final List<Request<?, ?>> RUNNING = new ArrayList<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "okgo");
        t.setDaemon(true);
        return t;
    });

    protected final String url;
    /** Text parameters in order, as {key, value}. */
    protected final List<String[]> params = new ArrayList<>();
    private Object tag;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds each entry; a null map adds nothing. */
    public R params(Map<String, String> params, boolean... isReplace) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                params(e.getKey(), e.getValue(), isReplace);
            }
        }
        return (R) this;
    }

    /** Adds a parameter, replacing one of the same key unless isReplace is false; a null value is dropped. */
    public R params(String key, String value, boolean... isReplace) {
        if (key != null && value != null) {
            if (isReplace.length == 0 || isReplace[0]) {
                for (Iterator<String[]> it = params.iterator(); it.hasNext(); ) {
                    if (it.next()[0].equals(key)) {
                        it.remove();
                    }
                }
            }
            params.add(new String[]{key, value});
        }
        return (R) this;
    }

    /** The URL to call (GET adds the parameters to it). */
    protected String fullUrl() {
        return url;
    }

    /** Sets the method and writes the body, if any. */
    protected abstract void send(HttpURLConnection connection) throws IOException;

    protected final String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8"))
                    .append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    public void execute(final AbsCallback<T> callback) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        deliver(main, () -> callback.onStart(this));
        POOL.execute(() -> {
            Response<T> response;
            try {
                response = new Response<>(call(callback, main), null);
            } catch (Throwable e) {
                response = new Response<>(null, e);
            }
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
            final Response<T> result = response;
            deliver(main, () -> {
                if (result.getException() == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            });
        });
    }

    private void deliver(Handler main, final Runnable action) {
        main.post(() -> {
            if (!canceled) {
                action.run();
            }
        });
    }

    private T call(final AbsCallback<T> callback, final Handler main) throws Exception {
        URL asked = new URL(fullUrl());
        URI uri = asked.toURI();
        String server = System.getProperty("okgo.server", "");
        URL target = server.isEmpty() ? asked : new URL(server.replaceAll("/+$", "") + asked.getFile());
        HttpURLConnection c = (HttpURLConnection) target.openConnection();
        connection = c;
        if (canceled) {
            throw new IOException("Canceled");
        }
        // These timeouts are fixed at 15 s to connect and 30 s to read. OkGo's client defaults to
        // 60 s for each, and its caller can change them.
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        CookieManager cookies = new CookieManager(OkGo.getInstance().getCookieStore(), CookiePolicy.ACCEPT_ALL);
        List<String> sent = cookies.get(uri, Collections.<String, List<String>>emptyMap()).get("Cookie");
        if (sent != null && !sent.isEmpty()) {
            c.setRequestProperty("Cookie", String.join("; ", sent));
        }
        send(c);
        int code = c.getResponseCode();
        cookies.put(uri, c.getHeaderFields());
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " for " + asked);
        }
        final long total = c.getContentLengthLong();
        final long start = System.nanoTime();
        try (InputStream in = new FilterInputStream(c.getInputStream()) {
            long done, reported, last;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                done += Math.max(n, 0);
                long now = System.nanoTime();
                if (done != reported && (n < 0 || done == total || now - last >= 100000000L)) {
                    reported = done;
                    last = now;
                    final Progress p = new Progress();
                    p.currentSize = done;
                    p.totalSize = total;
                    p.fraction = total > 0 ? done / (float) total : 0;
                    p.speed = done * 1000000000L / Math.max(1, now - start);
                    deliver(main, () -> callback.downloadProgress(p));
                }
                return n;
            }
        }) {
            return callback.convertResponse(in);
        }
    }

    /** For OkGo.cancelTag: marks each running request with this tag cancelled and drops its connection. */
    public static void cancelTag(Object tag) {
        synchronized (RUNNING) {
            for (Request<?, ?> r : RUNNING) {
                if (tag != null && tag.equals(r.tag)) {
                    r.canceled = true;
                    HttpURLConnection c = r.connection;
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        }
    }
}
