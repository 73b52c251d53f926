/*
 * Shows one fetched ad in a separate activity and reports each stage to a StatusListener as an
 * integer code. start() configures an images.AdLoader and requests ads, and the Handler callback
 * picks one ad at random. showAd wraps that ad in a view, registers it and stores its key in a
 * reused Intent. show() registers two broadcast receivers and launches the activity, which looks
 * the view up by that key, sizes its window and broadcasts back when the ad is selected or closed.
 * A load has to reach showAd before show() for the intent to carry an ad key.
 */
package com.norrira.library.ads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.AdLoader;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.config.AdConfig;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.AppContext;
import com.norrira.library.util.Logger;

import java.util.List;
import java.util.Random;

/**
 * Loads one ad through images.AdLoader, builds its view and starts the given activity class to show
 * it. Progress reaches the StatusListener as numeric codes.
 */
public class AdDisplayManager implements AdLoadController, AdView.VisibilityListener {

    /**
     * Both action strings carry AdActivity's class name, and the nested activity sends them from
     * these same fields, so its broadcasts match the filters registered in show().
     */
    private static String SELECTED_ACTION = AdActivity.class.getName() + ".BROAD_SELECTED";
    private static String CLOSED_ACTION = AdActivity.class.getName() + ".BROAD_CLOSED";

    private AdView content;
    /**
     * Created on the first start() and reused afterwards, so its position id stays the one from
     * that first call.
     */
    private com.norrira.library.images.AdLoader loader;

    /**
     * One Intent is built here and reused by every show(); each showAd overwrites its AD_CONTENT
     * extra.
     */
    private Intent intent;
    /**
     * Raw sizes; 0 means a default. setSize asks the loader for 250 x 300 only when both are 0,
     * while the activity sizes from the screen when either is 0.
     */
    private int adWidth, adHeight;

    private StatusListener listener;
    private BroadcastReceiver closedReceiver, selectedReceiver;
    /**
     * True from show() until the close broadcast arrives, so repeated show() calls register the
     * two receivers only once.
     */
    private boolean receiving = false;

    /**
     * Both receivers call the listener directly, so setListener must run before an ad activity can
     * broadcast. show() registers them and the close unregisters them, so this manager hears only
     * its own ad and is not held after it.
     */
    public AdDisplayManager(int width, int height, Class<?> clz) {
        adWidth = width;
        adHeight = height;
        intent = new Intent(AppContext.context, clz);
        intent.putExtra("AD_WIDTH", width);
        intent.putExtra("AD_HEIGHT", height);
        closedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Status 8 is reported after the receivers are removed and the flag is cleared, so
                // a listener that calls show() again from this callback gets a fresh registration.
                AppContext.context.unregisterReceiver(closedReceiver);
                AppContext.context.unregisterReceiver(selectedReceiver);
                receiving = false;
                listener.onStatusChanged(8, null);
            }
        };
        selectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This receiver stays registered after a selection, so each further selection
                // reports 5 again.
                listener.onStatusChanged(5, null);
            }
        };
    }

    /**
     * Only the request size gets a default here: (0, 0) becomes 250 x 300, but (0, 200) passes on
     * unchanged as 0 x 200.
     */
    private AdConfig setSize(int dpWidth, int dpHeight) {
        if (dpWidth == 0 && dpHeight == 0) {
            return new AdConfig(250, 300);
        }
        return new AdConfig(dpWidth, dpHeight);
    }

    private void showAd(NorriraModels.Adobj adobj) {
        // A static check on the ads-package AdLoader picks the view class: ads it accepts get a
        // CloseableImageAdView, all others a FullAdView.
        if (AdLoader.isTypeOneAd(adobj)) {
            content = new CloseableImageAdView(AppContext.context, adobj);
        } else {
            content = new FullAdView(AppContext.context, adobj);
        }
        // AdActivity turns the key back into this view with AdView.getAdView and calls unregister
        // when the ad closes.
        content.register();
        intent.putExtra("AD_CONTENT", content.getKey());
        content.setVisibilityListener(this);
    }

    private void loadAds() {
        // A Handler made with the no-argument constructor binds to the Looper of the thread
        // calling start(), so start() must run on a thread that has one, and the results are
        // handled there.
        loader.load(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is a finished load with the ad list in obj: status 2 if it holds at least
                // one ad, 1 if it is empty.
                if (msg.what == 1) {
                    List<NorriraModels.Adobj> adobjs = (List<NorriraModels.Adobj>) msg.obj;
                    listener.onStatusChanged(adobjs.size() > 0 ? 2 : 1, null);
                    if (adobjs.size() > 0) {
                        Logger.log("Load " + adobjs.size() + " ads, load prepare the random one");
                        Random r = new Random();
                        // nextInt(size) returns 0 to size - 1, so with three ads the index is 0, 1
                        // or 2.
                        int adIndex = r.nextInt(adobjs.size());
                        showAd(adobjs.get(adIndex));
                    }
                }
                // what 2 reports status 1, the same code as an empty list.
                if (msg.what == 2) {
                    if (listener != null) {
                        listener.onStatusChanged(1, null);
                    }
                }
            }
        });
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVisibilityChanged(AdView adView, boolean visible) {
        listener.onStatusChanged(visible? 4 : 3, visible? content : null);
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public boolean start(String planid) {
        // The loader and its plan id are set only once; a later start() with another planid still
        // loads for the first one, while size and version are reapplied on each call.
        if (this.loader == null) {
            this.loader = new com.norrira.library.images.AdLoader();
            loader.setAdMaxCount(1);
            loader.setPositionId(planid);
        }
        AdConfig config = setSize(adWidth, adHeight);
        loader.setSize(config.width, config.height);
        loader.setPversion("1.1");
        loadAds();
        return true;
    }

    public boolean isReady() {
        // content is assigned only in showAd, so this reports on the ad picked by the latest load
        // that returned ads.
        return content.getLoader().isImageLoaded();
    }

    public void show() {
        if (!receiving) {
            AppContext.context.registerReceiver(closedReceiver, new IntentFilter(CLOSED_ACTION));
            AppContext.context.registerReceiver(selectedReceiver, new IntentFilter(SELECTED_ACTION));
            receiving = true;
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /**
     * Shows the AdView named by the AD_CONTENT key and turns its select and close callbacks into
     * the two broadcasts the manager listens for.
     */
    public static class AdActivity extends Activity implements AdView.AdViewListener {

        private AdView mContent;
        private RelativeLayout mLayout;

        private void setupContentView(int adWidth, int adHeight, AdView mContent) {
            AdConfig dp = calculateRealSizeByAdSize(adWidth, adHeight);
            mContent.setContentListener(this);
            mLayout = new RelativeLayout(this);
            mLayout.addView(mContent.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // The computed numbers are used directly as layout pixels; sizes passed in are applied
            // unconverted.
            setContentView(mLayout, new LinearLayout.LayoutParams(dp.width, dp.height));
        }

        /**
         * If either size is 0, the size comes from the screen. On a 1080 x 1920 portrait screen,
         * 1920/1080 is more than 1.2, so the width is 80% of 1080 = 864 and the result is 864 x
         * 1036. On a 1920 x 1080 screen, 864 / 1.2 = 720 and the result is 720 x 864.
         */
        public AdConfig calculateRealSizeByAdSize(int adWidth, int adHeight) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            AdConfig dp;
            if (adWidth == 0 || adHeight == 0) {
                int realWidth;
                int realHeight;
                if ((float) height / width > 1.2F) {
                    realWidth = (int) (width * 0.8);
                    realHeight = (int) (realWidth * 1.2);
                } else {
                    realHeight = (int) (height * 0.8);
                    realWidth = (int) (realHeight / 1.2);
                }
                dp = new AdConfig(realWidth, realHeight);
            } else {
                dp = new AdConfig(adWidth, adHeight);
            }
            return dp;
        }

        @Override
        public void onAdContentClosed(AdView adView) {
            // finish() only schedules the teardown, so the cancel, unregister and broadcast below
            // still run in this call.
            finish();

            if (mContent != null) {
                mContent.getLoader().cancelImpression();
                mContent.unregister();

            }

            // This broadcast makes the manager drop its receivers and report status 8.
            sendBroadcast(new Intent(AdDisplayManager.CLOSED_ACTION));
        }

        @Override
        public void onAdContentSelected(AdView adView) {
            sendBroadcast(new Intent(AdDisplayManager.SELECTED_ACTION));
            // The impression is recorded at once on a selection, and the click URL is fetched only
            // after status 5 has been sent.
            mContent.getLoader().scheduleImpressionNow();
            mContent.getLoader().requestClickUrl(new AdLoader.ClickUrlCallback() {
                @Override
                public void onClickUrlReady(String clickUrl) {
                    InfoWebActivity.displayInfo(AdActivity.this, clickUrl, mContent.getLoader().getTitle());
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Touches outside the window do not finish the activity, and the back key is also
            // blocked, so only the ad's own close path ends it.
            setFinishOnTouchOutside(false);

            mContent = AdView.getAdView(getIntent().getStringExtra("AD_CONTENT"));
            if (mContent != null) {
                // Missing size extras default to 0, which makes calculateRealSizeByAdSize size the
                // window from the screen.
                setupContentView(getIntent().getIntExtra("AD_WIDTH", 0), getIntent().getIntExtra("AD_HEIGHT", 0), mContent);
                mContent.getLoader().scheduleImpressionCheck(800, mContent.getView());
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            if (mContent != null) {
                // Clearing the listener stops the view from calling into this destroyed activity,
                // and removing it from mLayout detaches it, since an Android view can have only
                // one parent.
                mContent.setContentListener(null);
                mLayout.removeView(mContent.getView());
            }
        }

        // the back key cannot dismiss the ad
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }
}
