/*
 * Loads content ads for one position and hands them out one at a time. start creates the
 * position's loader once and runs a load; its Handler wraps each returned ad in a ContentMatchAd
 * in native mode or an ImageTextAdView2 otherwise, with this object as click and visibility
 * listener. A view enters the queue only when it reports itself visible. pollContent takes views
 * from the head of that queue and starts another load when the queue is empty and the previous
 * load has answered. showAd and removeAd attach and detach a view, or in native mode a container
 * click handler, and every status change goes to the single listener, which must be set before a
 * load completes.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.AdLoader;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContentAdLoader implements AdLoadController, AdView.AdViewListener, AdView.VisibilityListener {
    private static final String TAG = ContentAdLoader.class.getName();

    private Context context;
    private StatusListener listener;
    /**
     * Ready views in arrival order; filled only by onVisibilityChanged and drained from the front
     * by pollContent.
     */
    private List<AdView> contents = new ArrayList<AdView>();
    /**
     * Fully qualified because the name AdLoader is already imported from the ads package for the
     * click-URL callback.
     */
    private com.norrira.library.images.AdLoader loader;
    /**
     * Set when a load's Handler runs; pollContent clears it when it starts the next load, so at
     * most one reload is requested until that one answers.
     */
    private boolean loaded;
    private boolean nativeMode;


    /**
     *
     * @param context
     * @param nativeMode true to match the ad against the container's own views, false to add the ad's own view
     */
    public ContentAdLoader(Context context, boolean nativeMode) {
        this.nativeMode = nativeMode;
        this.context = context;
    }

    private void addContents(List<NorriraModels.Adobj> ads) {
        if (ads != null) {
            for (NorriraModels.Adobj ad : ads) {
                if (nativeMode) {
                    ContentMatchAd content = new ContentMatchAd(context, ad);
                    content.setContentListener(this);
                    content.setVisibilityListener(this);
                } else {
                    ImageTextAdView2 content = new ImageTextAdView2(context, ad);
                    content.setContentListener(this);
                    content.setVisibilityListener(this);
                }
            }
        }
    }

    private void loadAds(){
        loader.load(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<NorriraModels.Adobj> ads = null;
                // Only what 1 carries a list; any other result leaves ads null, which addContents
                // skips and which reports status 1 below.
                if (msg.what == 1) {
                    ads = (List<NorriraModels.Adobj>)msg.obj;
                    Logger.log("handleMessage: load " + ads.size() + " NorriraModels.Adobj");
                }
                loaded = true;
                addContents(ads);
                if (ads != null && ads.size() > 0) {
                    listener.onStatusChanged(2, null);
                } else {
                    listener.onStatusChanged(1, null);
                }
            }
        });
    }


    /**
     * Adds the content's view to the container, or in native mode makes the
     * container clickable when it already shows the ad's content.
     *
     * @param container
     * @param content
     */
    public void showAd(final ViewGroup container, final AdView content) {
        if (container != null && content != null) {
            if (!nativeMode) {
                container.addView(content.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(container.getContext(), 120)));
            } else {
                // In native mode, clicks are wired only when the container already shows the ad's
                // title, content or image. The impression check runs in both modes.
                if (ContentMatchAd.hasAdContent(container, content.getLoader())) {
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdContentSelected(content);
                        }
                    });
                }
            }
            content.getLoader().scheduleImpressionCheck(2000, container);
        }
    }

    public void setListener(StatusListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onVisibilityChanged(AdView content, boolean visiable)
    {
        if (visiable)
        {
            // Each visible event appends, so a view that becomes visible twice is queued twice.
            contents.add(content);
        }
        listener.onStatusChanged(visiable ? 4 : 3, visiable ? content : null);
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public boolean start(String key) {
        // The loader, with its one-ad limit and position key, is made on the first start only; a
        // later start with another key still loads for the first key.
        if (loader == null)
        {
            loader = new com.norrira.library.images.AdLoader();
            loader.setAdMaxCount(1);
            loader.setPositionId(key);
        }
        loadAds();
        return true;
    }

    /**
     * Returns the next ready content, or starts a new load once all loaded ones are used.
     */
    public AdView pollContent(){
        AdView view = contents.size() > 0 ? contents.get(0) : null;
        if (view != null)
        {
            contents.remove(0);
        }
        if (view == null){
            // Before the first start loaded is false, so polling an empty queue then returns null
            // without loading.
            if (loaded){
                loadAds();
                loaded = false;
            }
        }
        return view;
    }

    public void removeAd(final ViewGroup container, final AdView content)
    {
        if (container != null && content != null) {
            if (!nativeMode) {
                container.removeView(content.getView());
            } else {
                container.setOnClickListener(null);
            }
            content.getLoader().cancelImpression();
        }
    }

    @Override
    public void onAdContentClosed(AdView content)
    {
    }

    @Override
    public void onAdContentSelected(final AdView ad)
    {
        listener.onStatusChanged(5, null);
        // Counts the impression at once on a click, then opens the click URL in InfoWebActivity,
        // titled with the ad's title, once the loader provides it.
        ad.getLoader().scheduleImpressionNow();
        ad.getLoader().requestClickUrl(new AdLoader.ClickUrlCallback() {
            @Override
            public void onClickUrlReady(String url) {
                InfoWebActivity.displayInfo(context, url, ad.getLoader().getTitle());
            }
        });
    }

}
