/*
 * Sets the library up once per application. The first init stores the application context and
 * starts activity tracking. It then initializes app info, the local store and the image loader,
 * and finally asks TokenManager for the token.
 */
package com.norrira.library.util;

import android.app.Application;
import android.content.Context;

import com.norrira.library.images.AppInfoHolder;
import com.norrira.library.images.LocalStore;
import com.norrira.library.images.TokenManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The library's application context. The host calls init once, before it makes its first ad
 * object (AdDisplayManager and FullScreenAd take no context and use this one).
 */
public class AppContext {

    public static Context context;

    // sets up the library for this application: its context, app info, local store, image
    // loader and the token (fetched from the ad server when none is kept)
    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        // A repeat call from any context of the same application yields the same application
        // context and returns here, so init never registers the lifecycle callbacks twice.
        if (app == context) {
            return;
        }
        context = app;
        ActivityTracker.track((Application) app);
        AppInfoHolder.init(app);
        LocalStore.init(app);
        // the image loader with its default configuration, unless the host has set it up already
        if (!ImageLoader.getInstance().isInited()) {
            // The check keeps a configuration the host has already given the image loader.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        TokenManager.refreshToken(app, false, null);
    }
}
