/*
 * Base for one displayable ad: it owns an AdLoader, receives that loader's image result and, after
 * the subclass has filled its views, passes the result on to a VisibilityListener. Subclasses must
 * call setView with their layout and implement the apply methods that the public setters delegate
 * to. A static registry maps a hashCode-based key to a view, for lookup after register.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norrira.library.ads.AdLoader;
import com.norrira.library.models.rest.NorriraModels;

public abstract class AdView implements AdLoader.ImageLoadListener {

    /**
     * Entries stay until unregister is called; getAdView returns null for an unknown or null key.
     */
    private static java.util.HashMap<String, AdView> registry
            = new java.util.HashMap<String, AdView>();

    private AdLoader loader;
    private View view;
    private AdViewListener contentListener;
    private VisibilityListener visibilityListener;

    /**
     * Passed to loadImage; the loader resizes type 2 images by the width and type 1 images by the
     * height.
     */
    protected int imageWidth = 200;
    protected int imageHeight = 0;

    public AdView(Context context, NorriraModels.Adobj adData) {
        loader = new AdLoader(adData);
        loader.setImageListener(this);
    }

    public static AdView getAdView(String key) {
        return key == null ? null : registry.get(key);
    }

    public AdLoader getLoader() {
        return loader;
    }

    public void setBackgroundColor(int color) {
        applyBackgroundColor(color);
    }

    public void setTextColors(int titleColor, int subtitleColor) {
        applyTextColors(titleColor, subtitleColor);
    }

    public void setImageResource(int image, ImageView.ScaleType type) {
        applyImage(image, type);
    }

    protected void setView(View view) {
        this.view = view;
    }

    public void setContentListener(AdViewListener listener) {
        contentListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        // Setting the listener is what starts the image load, so each call starts a new load.
        visibilityListener = listener;
        loader.loadImage(imageWidth, imageHeight);
    }

    @Override
    public void onImageLoaded(boolean success) {
        // The views are filled before the listener is told, so a listener that displays the ad
        // sees the filled content.
        applyVisibility(success);
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(this, success);
    }

    public View getView() {
        return view;
    }

    protected abstract void applyTextColors(int title, int subtitle);

    protected abstract void applyImage(int resId, ImageView.ScaleType scale);

    protected abstract void applyBackgroundColor(int color);

    protected abstract void applyVisibility(boolean success);

    public AdViewListener getContentListener() {
        return contentListener;
    }

    public String getKey() {
        // Keys come from hashCode, so two views with equal hashCode values share one registry
        // slot.
        return (hashCode() + "");
    }

    public void register() {
        registry.put(getKey(), this);
    }

    public void unregister() {
        registry.remove(getKey());
    }

    public interface AdViewListener {
        public abstract void onAdContentSelected(AdView adView);

        public abstract void onAdContentClosed(AdView adView);
    }

    public interface VisibilityListener {
        public void onVisibilityChanged(AdView adView, boolean success);
    }
}
