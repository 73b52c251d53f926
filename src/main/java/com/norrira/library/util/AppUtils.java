/*
 * Answers questions about installed packages and about whether a view can be seen.
 * getInstalledApps turns each package into an AppInfo holding its label, package name, first
 * install time and system flag, and getEarliestInstalledApp picks the oldest of these.
 * isViewAreaVisible layers several checks: visibility flags, then the ratio of the visible area,
 * then isViewShownToUser. That last check combines foreground state, the keyguard, and
 * ActivityTracker's top activity.
 */
package com.norrira.library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUtils {

    public static class AppInfo {
        public String appName;
        public String packageName;
        public Date installDate;
        public boolean systemApp;

        public AppInfo(String appName, String packageName, long installDate, boolean systemApp) {
            this.appName = appName;
            this.packageName = packageName;
            this.installDate = new Date(installDate);
            this.systemApp = systemApp;
        }
    }

    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgInfoList = new ArrayList<>();
        // Without the permission the list stays empty, so the result is an empty list, never null.
        if (ContextUtils.hasPermission(context)) {
            pkgInfoList = pm.getInstalledPackages(0);
        }
        ArrayList<AppInfo> infoArrayList = new ArrayList<>();
        for (PackageInfo info : pkgInfoList) {
            infoArrayList.add(new AppInfo(info.applicationInfo.loadLabel(pm).toString(),
                    info.packageName,
                    info.firstInstallTime,
                    (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0));
        }
        return infoArrayList;
    }

    /**
     * Checks run in order: foreground, but only when hasPermission is true; then the keyguard;
     * then, for an Activity context, it must be the tracked top activity or no top activity may be
     * known. Non-Activity contexts pass the last check.
     */
    public static boolean isViewShownToUser(View view) {
        if (ContextUtils.hasPermission(view.getContext()) && !isAppInForeground(view.getContext())) {
            return false;
        }

        if (isKeyguardLocked(view.getContext())) {
            return false;
        }

        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            Activity currentActivity = ActivityTracker.getTopActivity();
            if (currentActivity == null || currentActivity == activity) {
                return true;
            }
            return false;
        }

        return true;
    }

    public static boolean isViewAreaVisible(View view, float areaRatio) {
        // Generally invisible view
        if (view.getVisibility() == View.INVISIBLE
                || view.getVisibility() == View.GONE
                || !view.isShown()) {
            return false;
        }

        // Area partially visible
        Rect r = new Rect();
        // When getGlobalVisibleRect returns false the area test is skipped rather than failed. For
        // a 100x200 view with ratio 0.5, at least 10000 visible pixels are needed, so a 90x100
        // visible rect (9000) is rejected.
        if (view.getGlobalVisibleRect(r)) {
            int visibleArea = r.width() * r.height();
            // Uses the measured size as the total area, not the current layout bounds.
            int totalArea = view.getMeasuredWidth() * view.getMeasuredHeight();
            if (visibleArea < totalArea * areaRatio) {
                return false;
            }
        }

        // Generally invisible to user
        if (!AppUtils.isViewShownToUser(view)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when no apps are listed. On the first pass the element is compared with itself
     * and kept; the strict < keeps the earlier-listed app when install times tie.
     */
    public static AppInfo getEarliestInstalledApp(Context context) {
        AppInfo earliest = null;
        for (AppInfo info : getInstalledApps(context)) {
            if (earliest == null) {
                earliest = info;
            }
            earliest = DateUtils2.toMillis(info.installDate) < DateUtils2.toMillis(earliest.installDate) ? info : earliest;
        }
        return earliest;
    }

    /**
     * From Lollipop on, it looks for a process at IMPORTANCE_FOREGROUND whose pkgList contains
     * this package. Before Lollipop it compares the top task's top activity package, but only with
     * permission; otherwise it returns false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean inForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : appProcess.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                inForeground = true;
                            }
                        }
                    }
                }
            }
        } else if (ContextUtils.hasPermission(context)) {
            // Asks for just the single top task.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                inForeground = true;
            }
        }
        return inForeground;
    }

    /**
     * True while the keyguard is shown or input is restricted by it.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager kmg = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return kmg.inKeyguardRestrictedInputMode();
    }
}
