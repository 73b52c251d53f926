/*
 * Shows an ad landing page in a full-screen WebView and passes that page's downloads to
 * SystemUtils.downloadApk. The static displayInfo either downloads an APK address directly or
 * starts AdInfoActivity with the INFO_URL and INFO_NAME extras, the same keys onCreate reads back.
 * onCreate builds the views before it reads the intent, because loadUrl needs mWebView to exist.
 */
package com.norrira.library.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norrira.library.util.DateUtils2;
import com.norrira.library.util.StringUtils;
import com.norrira.library.util.SystemUtils;
import com.norrira.library.external.AdInfoActivity;

public class InfoWebActivity extends Activity {
    private String mURL;
    private String mAppName;
    private WebView mWebView;

    public static void displayInfo(Context context, String url, String name) {
        if (SystemUtils.isApkUrl(url)) {
            SystemUtils.downloadApk(context, url, name);
        } else {
            Intent intent = new Intent(context, AdInfoActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INFO_URL", url);
            intent.putExtra("INFO_NAME", name);
            context.startActivity(intent);
        }
    }

    private void setupViews() {
        RelativeLayout container = new RelativeLayout(this);
        this.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(this);
        // DOM storage, app cache and JavaScript are turned on before any page loads, so the first
        // page already has them.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView wb, SslErrorHandler sslErrorHandler, SslError error) {
                // A certificate error cancels the load instead of proceeding, so such a page does
                // not load.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView follow links itself rather than
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                String name = mAppName;
                // An empty or missing app name falls back to the current date string, so the
                // download still gets a name.
                if (StringUtils.isEmpty(name)) name = DateUtils2.currentDateString();
                SystemUtils.downloadApk(InfoWebActivity.this, url, name);
            }
        });
        container.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

        Intent intent = getIntent();
        if (intent != null) {
            mURL = intent.getStringExtra("INFO_URL");
            mAppName = intent.getStringExtra("INFO_NAME");
        }

        // Without a URL extra the WebView stays empty.
        if (mURL != null)
            mWebView.loadUrl(mURL);

    }
}
