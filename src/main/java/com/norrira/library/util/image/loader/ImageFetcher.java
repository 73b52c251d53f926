package com.norrira.library.util.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.norrira.library.util.image.display.DisplayOptions;
import com.norrira.library.util.image.loader.failure.LoadFailure;
import com.norrira.library.util.image.loader.listener.LoadingCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into bitmaps, handing on to Universal Image Loader.
 */
public class ImageFetcher {

    private static final ImageFetcher instance = new ImageFetcher();

    public static ImageFetcher getInstance() {
        return instance;
    }

    // sets up the loader with its default configuration (once; later calls change nothing)
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    // loads the image at uri; called on the main thread, the callback is too
    public void loadImage(String uri, DisplayOptions options, final LoadingCallback callback) {
        ImageLoader.getInstance().loadImage(uri, options.getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                callback.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onLoadingFailed(imageUri, view, new LoadFailure(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
