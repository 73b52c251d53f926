/*
 * Supplies the library's colors: one accent shared by the labels and the end of the countdown
 * border gradient, an amber for that gradient's start, and a pass-through to Color.parseColor.
 */
package com.norrira.library.util;

import android.graphics.Color;

public class ColorUtils {

    // the library's one accent: the ad labels and the close labels (white text on it)
    private static final int ACCENT = 0xFFE65100;

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    public static int getAccentColor() {
        return ACCENT;
    }

    public static int accentColor() {
        return ACCENT;
    }

    public static int getAdLabelColor() {
        return ACCENT;
    }

    // the countdown border runs from a light amber to the accent
    public static int gradientStart() {
        return 0xFFFFC107;
    }

    public static int gradientEnd() {
        return ACCENT;
    }
}
