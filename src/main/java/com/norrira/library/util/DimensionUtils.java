/*
 * Converts density-independent pixels to pixels, rounding to nearest: 3 dp at density 1.5 gives
 * 4.5 + 0.5, cut to 5 px.
 */
package com.norrira.library.util;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
