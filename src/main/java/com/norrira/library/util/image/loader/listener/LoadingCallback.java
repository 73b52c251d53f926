package com.norrira.library.util.image.loader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.norrira.library.util.image.loader.failure.LoadFailure;

/**
 * Hears how an image load goes; called on the main thread.
 */
public interface LoadingCallback {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, LoadFailure failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
