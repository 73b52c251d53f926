/*
 * Wraps one ad record and handles its client-side work: fetching the ad image, reporting a single
 * impression and resolving the click-through address. loadImage asks Universal Image Loader for
 * the picture, keeps the bitmap and tells the ImageLoadListener whether it arrived. The impression
 * methods share one main-looper Handler, and each first clears every task on it, so a loader has
 * at most one pending impression task. reportImpression sends at most once per instance, and
 * requestClickUrl caches the first resolved address.
 */
package com.norrira.library.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norrira.library.util.AppUtils;
import com.norrira.library.util.DateFormats;
import com.norrira.library.util.SystemUtils;
import com.norrira.library.http.HttpRequestQueue;
import com.norrira.library.http.RedirectResolver;
import com.norrira.library.models.rest.NorriraModels;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AdLoader {
    private NorriraModels.Adobj adData;
    private Bitmap bitmap;
    private ImageLoadListener imageListener;
    /**
     * Set before the request is queued and never reset, so later checks or clicks never send a
     * second impression, even when the first request does not succeed.
     */
    private boolean impressionSent;
    /**
     * Holds the address after redirects; while it is null, each requestClickUrl call starts a new
     * resolution.
     */
    private String cachedClickUrl;
    /**
     * Bound to the main looper, so the queued checks run on the UI thread whichever thread
     * schedules them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(NorriraModels.Adobj data) {
        adData = data;
    }

    /**
     * Both type checks return false for null data, so a missing record is neither type.
     */
    public static boolean isTypeTwoAd(NorriraModels.Adobj adData){
        return adData != null && adData.getAdtype() == 2;
    }

    public static boolean isTypeOneAd(NorriraModels.Adobj adData) {
        return (adData != null) ? adData.getAdtype() == 1 : false;
    }

    private void reportImpression() {
        if (impressionSent)
            return;

        impressionSent = true;
        //let's use the sequence request for impression
        HttpRequestQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                HttpRequestQueue.getInstance().get(getImpressionUrl(), null);
            }
        });
    }

    /**
     * load image
     *
     * @param width  the limit width
     * @param height the limit height
     */
    public void loadImage(int width, int height) {
        if (adData != null) {
            String rawurl = adData.getImgpath();
            // Type 2 ads are resized by the width limit and type 1 ads by the height limit; other
            // types keep the raw path. With AdView's defaults (200, 0), a type 2 ad gets 200 and a
            // type 1 ad gets 0.
            if (isTypeTwoAd(adData))
                rawurl = SystemUtils.appendImageResize(rawurl, width);
            if (isTypeOneAd(adData))
                rawurl = SystemUtils.appendImageResize(rawurl, height);
            // Cancel and failure both report false; only completion stores the bitmap, so
            // isImageLoaded turns true only after a success.
            ImageLoader.getInstance().loadImage(rawurl, DateFormats.config, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (imageListener != null)
                        imageListener.onImageLoaded(false);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    AdLoader.this.bitmap = bitmap;
                    if (imageListener != null)
                        imageListener.onImageLoaded(true);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (imageListener != null)
                        imageListener.onImageLoaded(false);
                }

                @Override
                public void onLoadingStarted(String url, View view) {
                }
            });
        }
    }

    // after the delay, report the impression if two thirds of the view are visible
    public void scheduleImpressionCheck(int delay, final View view) {
        // Clearing first replaces any earlier check or immediate report, so only the latest
        // schedule can fire.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The area is tested when the delay ends, not when it is scheduled; if less than
                // 0.666 of the view is showing then, nothing is sent and nothing is retried.
                if (AppUtils.isViewAreaVisible(view, 0.666f)) {
                    reportImpression();
                }
            }
        }, delay);
    }

    /**
     * get the click url, when the url is ready, invoke the callback
     */
    public void requestClickUrl(final ClickUrlCallback callback) {
        if (callback == null)
            return;
        // A cached address answers synchronously; otherwise the callback fires when the resolver
        // reports a location, and calls made before that each start their own resolution.
        if (cachedClickUrl != null) {
            callback.onClickUrlReady(cachedClickUrl);
        } else {
            RedirectResolver.resolveRedirect(getClickUrl(), new RedirectResolver.LocationCallback() {

                @Override
                public void onLocation(String location) {
                    cachedClickUrl = location;
                    callback.onClickUrlReady(cachedClickUrl);
                }
            });
        }
    }

    public void setImageListener(ImageLoadListener listener) {
        imageListener = listener;
    }

    public boolean isImageLoaded() {
        return bitmap != null;
    }

    public void scheduleImpressionNow() {
        handler.removeCallbacksAndMessages(null);
        // A zero delay still defers the report to a later main-thread turn, and clearing first
        // drops any pending visibility check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportImpression();
            }
        }, 0);
    }

    /**
     * Drops pending checks and immediate reports alike; an impression already sent stays sent.
     */
    public void cancelImpression() {
        handler.removeCallbacksAndMessages(null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return adData != null ? adData.getAdtitle() : null;
    }

    public String getContent() {
        return adData != null ? adData.getAdcontent() : null;
    }

    protected String getClickUrl() {
        return adData != null ? adData.getClkurl() : null;
    }

    protected String getImpressionUrl() {
        return adData != null ? adData.getImpurl() : null;
    }

    public static interface ImageLoadListener {
        public void onImageLoaded(boolean success);
    }

    public static interface ClickUrlCallback {
        public void onClickUrlReady(String url);
    }

}
