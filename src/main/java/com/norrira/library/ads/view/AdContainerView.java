/*
 * Cycles ads inside a layout: it loads ad records, turns each into an AdView, loads its image,
 * shows it with an optional transition and moves on ten seconds later or when the ad is clicked.
 * Control runs start, loadAds, showNextAd, the image load, onVisibilityChanged, displayAd,
 * scheduleNext, and back to loadAds when the pending list is empty. Every step is posted on one
 * Handler that each scheduling call clears first, so only one future step is pending. Status
 * changes go to the StatusListener from setActionHandler.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrira.library.config.AdConfig;
import com.norrira.library.images.AdLoader;
import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.InfoWebActivity;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.AppUtils;
import com.norrira.library.util.Logger;
import com.norrira.library.util.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class AdContainerView extends RelativeLayout implements AdLoadController, AdView.AdViewListener, AdView.VisibilityListener {
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler handler = new Handler();
    private List<AdView> pendingAds;
    private AdLoader loader = new AdLoader();
    /**
     * Re-applied to the loader on every loadAds call, so setAdSize takes effect on the next load.
     */
    private AdConfig adSize = new AdConfig(512, 512);
    private AdView currentAd;
    private Animator animator = null;
    private StatusListener actionHandler;
    /**
     * True between start and stop; while it is false, loadAds does nothing, which ends the retry
     * loops.
     */
    private boolean loading = false;

    public AdContainerView(Context context, Animator animator) {
        super(context);
        this.animator = animator;
    }

    // create the ad views for the specified ad objects
    private List<AdView> createAdViews(List<NorriraModels.Adobj> adObjects) {
        List<AdView> adViews = new ArrayList<AdView>();
        for (NorriraModels.Adobj obj : adObjects) {
            AdView view = null;
            // Type-one records get the image-only view, and every other type, null included, gets
            // the text view.
            if (com.norrira.library.ads.AdLoader.isTypeOneAd(obj)) {
                view = new ImageOnlyAdView(getContext(), obj);
            } else {
                view = new TextAdView(getContext(), obj);
            }
            view.setContentListener(this);
            adViews.add(view);
        }
        return adViews;
    }

    // prepare the next ad after the delay
    private void scheduleNext(int delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextAd();
            }
        }, delay);
    }

    // animation to display the ad

    private void displayAd(final AdView adView) {
        if (adView == null) {
            Logger.log("Got null content when display, load new ads");
            loadAds();
        } else {
            Logger.log("displayAd: display an ad");
            addAdView(adView);
            if (animator != null) {
                // With an animator, the outgoing ad stays current until the animation ends;
                // without one it is removed at once.
                animator.animate(currentAd == null ? null : currentAd.getView(), adView.getView(), new Animator.AnimationDelegate() {

                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        removeAdView(currentAd);
                        currentAd = adView;
                    }
                });
            } else {
                removeAdView(currentAd);
                currentAd = adView;
            }
            Logger.log("displayAd: post an delayed runnable to display next ad with 10s");
            // The next ad is scheduled right away, so the ten-second interval counts from the
            // start of the transition.
            scheduleNext(10000);
        }
    }

    private void loadAds() {
        if (loading) {
            // While the view is not shown to the user, nothing is fetched and the check repeats
            // every second.
            if (AppUtils.isViewShownToUser(this)) {
                loader.setSize(adSize.width, adSize.height);
                loader.load(new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        List<NorriraModels.Adobj> adObjects = null;
                        // Only message code 1 carries a list; any other code is handled as an
                        // empty result.
                        if (msg.what == 1) {
                            adObjects = (List<NorriraModels.Adobj>) msg.obj;
                        }
                        if (adObjects != null && adObjects.size() > 0) {
                            Logger.log("handleMessage: load " + adObjects.size() + " NorriraModels.Adobj");
                            // Status 2 marks a non-empty result and status 1 an empty one, after
                            // which loading retries in ten seconds.
                            actionHandler.onStatusChanged(2, null);
                            pendingAds = createAdViews(adObjects);
                            scheduleNext(0);
                        } else {
                            actionHandler.onStatusChanged(1, null);
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAds();
                                }
                            }, 10000);
                        }
                    }
                });
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 1000);
            }

        }
    }

    //add an new content to the current view
    private void addAdView(AdView view) {
        addView(view.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The 2-second impression check measures this container's visible area, not the ad view
        // itself.
        view.getLoader().scheduleImpressionCheck(2000, this);
    }

    private void showNextAd() {
        // An empty queue triggers a fresh load; otherwise the first pending ad is taken off, and
        // setting its visibility listener starts its image load.
        if (pendingAds.size() == 0) {
            Logger.log("There is no ad can be prepare, load new ads");
            loadAds();
        } else {
            final AdView ad = pendingAds.get(0);
            pendingAds.remove(0);
            Logger.log("Start to prepare an ad...");
            ad.setVisibilityListener(this);
        }
    }

    // remove the specified view from this content view
    private void removeAdView(AdView view) {
        if (view != null) {
            removeView(view.getView());
            // Removing an ad also cancels its pending impression check, so an ad swapped out
            // within two seconds is not counted.
            view.getLoader().cancelImpression();
        }
    }

    public void setAdSize(AdConfig adSize) {
        this.adSize = adSize;
    }

    // notify the loader has been loaded, start to display add animation
    @Override
    public void onVisibilityChanged(AdView adView, boolean visible) {
        Logger.log("Prepare an ad complete, success " + visible);
        // Status 4 carries the ready view and status 3 carries null; a failed image skips straight
        // to the next pending ad.
        actionHandler.onStatusChanged(visible ? 4 : 3, visible ? adView : null);
        if (visible) {
            displayAd(adView);
        } else {
            scheduleNext(0);
        }
    }

    // stop loading and displaying ads
    public boolean stop() {
        // Only the flag and the handler are reset; views already shown stay in the layout.
        loading = false;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean start(String planid) {
        loading = true;
        handler.removeCallbacksAndMessages(null);
        loader.setAdMaxCount(1);
        loader.setPositionId(planid);
        loader.setSize(adSize.width, adSize.height);
        loader.setPversion("1.1");
        loadAds();
        return true;
    }

    // un-used
    @Override
    public void onAdContentClosed(AdView adView) {

    }

    // when user click the view, 1) report the impression
    // 2) request the jump url, and display the info
    @Override
    public void onAdContentSelected(final AdView adView) {
        // A click counts as an impression at once, then the click address is resolved and opened
        // with the ad title as its name. Status 5 is reported, and the next ad is shown without
        // waiting for the address.
        adView.getLoader().scheduleImpressionNow();
        adView.getLoader().requestClickUrl(new com.norrira.library.ads.AdLoader.ClickUrlCallback() {
            @Override
            public void onClickUrlReady(String url) {
                InfoWebActivity.displayInfo(getContext(), url, adView.getLoader().getTitle());
            }
        });
        actionHandler.onStatusChanged(5, null);
        scheduleNext(0);
    }

    public void setActionHandler(StatusListener handler) {
        actionHandler = handler;
    }
}
