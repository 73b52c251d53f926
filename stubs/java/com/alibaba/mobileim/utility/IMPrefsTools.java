// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.utility;

import android.content.Context;

/** The IM SDK's own preferences file. */
public class IMPrefsTools {
    static final String PREFS_NAME = "im_prefs";

    public static void setStringPrefs(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
