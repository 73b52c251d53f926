/*
 * Shows one interstitial ad in a full-screen activity and reports its life cycle to a status
 * listener. start sizes the request to the screen less any footer and loads. On success a random
 * ad becomes a SimpleAdView or TextImageAdView, registered under a key that goes into the launch
 * intent. show registers two broadcast receivers and starts the activity; AdActivity looks the
 * view up by that key, lays it out above an optional footer image and broadcasts taps and its own
 * destruction back. The listener receives status 2 or 1 for the load, 4 or 3 for visibility, 5 for
 * a tap and 8 for a close.
 */
package com.norrira.library.ads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrira.library.config.AdConfig;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.AdLoader;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.util.AppContext;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.util.Logger;
import com.norrira.library.util.SystemUtils;

import java.util.List;
import java.util.Random;

/**
 * 插屏
 */
public class FullScreenAd implements AdLoadController, AdView.VisibilityListener
{
    /**
     * Both actions are named after the nested activity class; the constructor's receivers listen
     * for them while show() has them registered, and AdActivity sends the selected one on a tap
     * and the closed one from onDestroy.
     */
    private static String selectedAction = AdActivity.class.getName() + ".BROAD_SELECTED";
    private static String closedAction = AdActivity.class.getName() + ".BROAD_CLOSED";

    /**
     * The view built from the last loaded ad, set only in showAd; isContentReady reads it
     * unchecked, so it needs a successful load first.
     */
    private AdView content;
    private AdLoadController.StatusListener listener;
    private com.norrira.library.images.AdLoader loader;
    private boolean hasFooter = false;
    /**
     * One launch intent reused for every show; setFooter and each loaded ad write their extras
     * into it.
     */
    private Intent intent;
    private BroadcastReceiver closedReceiver, selectedReceiver;
    /**
     * Guards against registering the receivers twice when show runs again before a close.
     */
    private boolean receiving = false;


    /**
     * Creates a full-screen ad shown by the given activity class.
     * @param cls the subclass of Activity
     */
    public FullScreenAd(Class<?> cls)
    {
        this.intent = new Intent(AppContext.context, cls);
        // Two receivers for this instance; show() registers them on the application context and a
        // close, reported as status 8, unregisters them, so the instance hears only its own ad and
        // is not held after it. A selection reports status 5. The listener is called without a
        // null check, so setListener must come first.
        closedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppContext.context.unregisterReceiver(closedReceiver);
                AppContext.context.unregisterReceiver(selectedReceiver);
                receiving = false;
                listener.onStatusChanged(8, null);
            }
        };

        selectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onStatusChanged(5, null);
            }
        };
    }

    /**
     * 创建一个全屏广告显示
     */
    private void showAd(NorriraModels.Adobj ad)
    {
        // The loader decides the view type; any ad it does not classify as type one gets the
        // text-and-image layout.
        if (AdLoader.isTypeOneAd(ad)) content = new SimpleAdView(AppContext.context, ad);
        else content = new TextImageAdView(AppContext.context, ad);
        // AdActivity fetches the view by this key through AdView.getAdView.
        intent.putExtra("AD_CONTENT", content.getKey());
        content.register();

        content.imageWidth = 200;
        // E.g. a 1080 px wide screen gives an image height of 810.
        content.imageHeight = (int)(SystemUtils.getRealScreenSize(AppContext.context).width * 0.75);
        content.setVisibilityListener(this);
    }

    private void loadAds()
    {
        loader.load(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                List<NorriraModels.Adobj> ads = null;
                if (msg.what == 1)
                {
                    ads = (List<NorriraModels.Adobj>)msg.obj;
                    // Status 2 for a non-empty list, 1 for an empty one; the random pick below
                    // covers lists longer than the one-ad limit.
                    listener.onStatusChanged(ads.size() > 0 ? 2 : 1, null);
                    if (ads.size() > 0)
                    {
                        Logger.log("Load " + ads.size() + " ads, load prepare the random one");
                        int which = new Random().nextInt(ads.size());
                        showAd(ads.get(which));
                    }
                }
                // what 2 is the other outcome and reports status 1; other codes report nothing.
                if (msg.what == 2 && listener != null)
                {
                    listener.onStatusChanged(1, null);
                }
            }
        });
    }

    public void setFooter(int footerResId, ImageView.ScaleType scaleType)
    {
        // A resource id of 0 or less means no footer; start then requests the full screen height
        // and AdActivity adds no footer row.
        hasFooter = footerResId > 0;
        intent.putExtra("AD_FOOTER_IMAGE", footerResId);
        intent.putExtra("AD_FOOTER_IMAGE_SCALE", SystemUtils.getScaleTypeIndex(scaleType));
    }

    public void setListener(AdLoadController.StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean start(String key) {
        if (loader == null)
        {
            loader = new com.norrira.library.images.AdLoader();
            loader.setAdMaxCount(1);
            loader.setPositionId(key);
        }
        int footerHeight = 0;
        if (hasFooter)
        {
            // Same 80/128 dp AdActivity uses for its footer height, in pixels like the screen size.
            footerHeight = DimensionUtils.dpToPx(AppContext.context, SystemUtils.isLandscape(AppContext.context) ? 80 : 128);
        }
        AdConfig screen = SystemUtils.getRealScreenSize(AppContext.context);
        // E.g. 1080x1920 in portrait at density 3 with a footer requests 1080x1536.
        loader.setSize(screen.width, screen.height - footerHeight);
        loader.setPversion("1.1");
        loadAds();
        return true;
    }

    @Override
    public boolean stop() {
        return false;
    }

    /**
     * True once the content's loader reports its image loaded.
     */
    public boolean isContentReady()
    {
        return content.getLoader().isImageLoaded();
    }

    @Override
    public void onVisibilityChanged(AdView content, boolean visiable)
    {
        // Reports the currently stored view with status 4 rather than the argument.
        listener.onStatusChanged(visiable ? 4 : 3, visiable ? FullScreenAd.this.content : null);
    }

    public void show()
    {
        intent.putExtra("", "");
        if (!receiving) {
            AppContext.context.registerReceiver(closedReceiver, new IntentFilter(closedAction));
            AppContext.context.registerReceiver(selectedReceiver, new IntentFilter(selectedAction));
            receiving = true;
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    public static class AdActivity extends Activity implements AdView.AdViewListener
    {
        private AdView mContent;
        private LinearLayout mLayout;
        private LinearLayout mContentLayout;
        /**
         * Created only when a footer resource is given.
         */
        private LinearLayout mFooterLayout;

        protected void hideBottomUIMenu() {
            View v = this.getWindow().getDecorView();
            // Between Honeycomb and KitKat this passes the value of View.GONE as the UI flags;
            // from KitKat on it hides the navigation and status bars in sticky immersive mode,
            // where a swipe shows them only briefly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideBottomUIMenu();
            // The key comes from the launch intent; if no view is found the activity stays without
            // content but still broadcasts the close when destroyed.
            mContent = AdView.getAdView(getIntent().getStringExtra("AD_CONTENT"));
            if (mContent != null)
            {
                setupContentView(mContent);
                mContent.getLoader().scheduleImpressionCheck(800, mContent.getView());
            }

        }

        private void setupContentView(AdView adView)
        {
            mContent.setContentListener(this);
            mContent.getLoader().scheduleImpressionCheck(800, mContent.getView());

            mLayout = new LinearLayout(this);
            mLayout.setBackgroundColor(Color.WHITE);
            mLayout.setOrientation(LinearLayout.VERTICAL);

            mContentLayout = new LinearLayout(this);
            // Zero height with weight 1 gives the ad all height the footer row leaves, e.g. 1920
            // px less 384 px for a 128 dp footer at density 3.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            contentParams.weight = 1;
            mLayout.addView(mContentLayout, contentParams);
            ImageView.ScaleType scale = SystemUtils.getScaleType(getIntent().getIntExtra("AD_FOOTER_IMAGE_SCALE", 0));
            int footerImageRes = getIntent().getIntExtra("AD_FOOTER_IMAGE", 0);
            if (footerImageRes > 0)
            {
                mFooterLayout = new LinearLayout(this);
                LinearLayout.LayoutParams footer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(this, SystemUtils.isLandscape(this) ? 80 : 128));
                mLayout.addView(mFooterLayout, footer);
                ImageView footerImage = new ImageView(this);
                footerImage.setImageResource(footerImageRes);
                footerImage.setScaleType(scale);
                mFooterLayout.addView(footerImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mContentLayout.addView(adView.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(mLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Detaches the view from this activity's layout and listener and cancels any pending
            // impression check before FullScreenAd is told of the close.
            if (mContent != null) {
                mContent.setContentListener(null);
                mContentLayout.removeView(mContent.getView());
                mContent.getLoader().cancelImpression();
            }
            // Sent even with no content, so the receivers are unregistered and status 8 reported
            // in either case.
            sendBroadcast(new Intent(closedAction));

        }

        @Override
        public void onAdContentClosed(AdView content) {
            // finish leads to onDestroy, which sends the close broadcast.
            finish();
        }

        @Override
        public void onAdContentSelected(AdView ad)
        {
            // Status 5 reaches the listener through the selected receiver, registered since show.
            sendBroadcast(new Intent(selectedAction));
            mContent.getLoader().scheduleImpressionNow();
            mContent.getLoader().requestClickUrl(new AdLoader.ClickUrlCallback() {
                @Override
                public void onClickUrlReady(String url) {
                    // The web page opens from this activity, titled with the ad's title.
                    InfoWebActivity.displayInfo(AdActivity.this, url, mContent.getLoader().getTitle());
                }
            });
        }
    }

}
