/*
 * Hands out small solid bitmaps, each built on its first request and then kept in a static field
 * for the rest of the process, so every caller gets the same instance. The getters lock the class,
 * so racing first calls build one bitmap.
 */
package com.norrira.library.images;

import android.graphics.Bitmap;

/**
 * The ad views' fixed art: plain placeholders, one solid colour each.
 */
public class ImageHolder {

    private static Bitmap three, four, five, downloadBackground, downloadIcon;

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 takes four bytes a pixel: 234 × 90 is 21,060 pixels, about 84 KB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the given ARGB value.
        bitmap.eraseColor(color);
        return bitmap;
    }

    // the logo plate behind an interstitial's ad image
    public static synchronized Bitmap getBitmapThree() {
        if (three == null) three = solid(234, 90, 0xFFECEFF1);
        return three;
    }

    // the strip along an interstitial's foot
    public static synchronized Bitmap getBitmapFour() {
        if (four == null) four = solid(360, 48, 0xFFCFD8DC);
        return four;
    }

    // the ad logo of a native card
    public static synchronized Bitmap getBitmapFive() {
        if (five == null) five = solid(68, 22, 0xFFE65100);
        return five;
    }

    // the download button (white text on it)
    public static synchronized Bitmap getDownloadBackground() {
        if (downloadBackground == null) downloadBackground = solid(56, 20, 0xFF2E7D32);
        return downloadBackground;
    }

    public static synchronized Bitmap getDownloadIcon() {
        if (downloadIcon == null) downloadIcon = solid(14, 14, 0xFFFFFFFF);
        return downloadIcon;
    }
}
