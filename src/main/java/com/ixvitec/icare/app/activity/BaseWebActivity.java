/*
 * Lets subclass screens show a URL in a WebView with JavaScript on, keep clicked links inside that
 * same view, and drive a progress bar from the load progress.
 */
package com.ixvitec.icare.app.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A screen that shows web pages in its own WebView: links open in the same view, scripts run,
 * and the progress bar follows the page load and hides when it is done.
 */
public abstract class BaseWebActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadStaticUrl(String url, WebView wb, final ProgressBar pb) {
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在本页面内打开链接
                view.loadUrl(url);
                // Returning true tells the WebView the URL has been handled here, so it is not
                // handed to an outside browser.
                return true;
            }
        });
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // Progress runs from 0 to 100; at 100 the bar is hidden, and any later load below
                // 100 shows it again.
                pb.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The max matches the 0–100 scale of onProgressChanged, and the bar is made visible before
        // loading starts.
        pb.setMax(100);
        pb.setVisibility(View.VISIBLE);
        wb.loadUrl(url);
    }
}
