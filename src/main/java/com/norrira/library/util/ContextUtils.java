/*
 * Checks whether a context can be used. Permission checks test the app's own grants, a liveness
 * check covers activities, and isContextReady combines the two for storage writes.
 */
package com.norrira.library.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ContextUtils {

    // GET_TASKS: the running tasks may be read (AppUtils)
    public static boolean hasPermission(Context context) {
        return isGranted(context, "android.permission.GET_TASKS");
    }

    public static boolean hasNetworkPermission(Context context) {
        return isGranted(context, Manifest.permission.INTERNET);
    }

    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // a context that is there and, if an activity, not going away
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17 on, so on older devices isFinishing alone
            // decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    // a valid context that may write to shared storage
    public static boolean isContextReady(Context context) {
        return isContextValid(context) && hasStoragePermission(context);
    }

    private static boolean isGranted(Context context, String permission) {
        // checkCallingOrSelfPermission also counts this app's own grants, so it works outside an
        // IPC call; from API 23 a dangerous permission such as storage counts only once the user
        // has granted it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
