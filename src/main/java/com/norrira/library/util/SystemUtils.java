/*
 * Assorted Android helpers: mapping ScaleType to and from a fixed index, a pill-shaped path,
 * process-name lookup, an image-resize URL suffix, screen size, orientation and storage checks,
 * and APK download. Downloads go through downloadApk to startDownloadOrView. When storage is
 * mounted and the network and storage permissions are held, that method queues a DownloadManager
 * job into an external cache folder. installOnDownloadComplete then registers a one-shot receiver
 * that calls installApk when that job's id completes. Otherwise the URL is handed to whatever
 * activity can view it.
 */
package com.norrira.library.util;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrira.library.config.AdConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

public class SystemUtils {

    /**
     * The index is the position in the fixed array below, and getScaleType uses the same order, so
     * the two round-trip. A null or unlisted type gives 0, the same index as MATRIX.
     */
    public static int getScaleTypeIndex(ImageView.ScaleType scaleType) {
        ImageView.ScaleType[] values = {
                ImageView.ScaleType.MATRIX,
                ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.FIT_START,
                ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.FIT_END,
                ImageView.ScaleType.CENTER,
                ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER_INSIDE
        };
        for (int i = 0; i < values.length; i++) {
            if (values[i] == scaleType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Draws a stadium whose end caps are semicircles as tall as the rect, so it expects width at
     * least height. For (0,0,100,40) it goes from (50,0) right to (80,0), arcs down inside
     * (60,0,100,40), runs back to (20,40), arcs up inside (0,0,40,40), and returns to the top
     * middle.
     */
    public static Path createRoundedRectPath(float left, float top, float right, float bottom) {
        Path path = new Path();
        float arcWidth = right - left;
        float arcHeight = bottom - top;
        path.moveTo(left + arcWidth / 2f, top);
        path.lineTo(right - arcHeight / 2f, top);
        path.arcTo(new RectF(right - arcHeight, top, right, bottom), 270, 180);
        path.lineTo(left + arcHeight / 2f, bottom);
        path.arcTo(new RectF(left, top, left + arcHeight, bottom), 90, 180);
        path.lineTo(left + arcWidth / 2f, top);
        path.close();
        return path;
    }

    /**
     * Only the upper bound is checked, so index must be non-negative; indexes past the end fall
     * back to MATRIX.
     */
    public static ImageView.ScaleType getScaleType(int index) {
        ImageView.ScaleType[] values = {
                ImageView.ScaleType.MATRIX,
                ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.FIT_START,
                ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.FIT_END,
                ImageView.ScaleType.CENTER,
                ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER_INSIDE
        };
        if (index < values.length) {
            return values[index];
        }
        return ImageView.ScaleType.MATRIX;
    }

    /**
     * Returns null when the process list is null or empty or no entry has this pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null && !appList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info: appList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 阿里云图片压缩
     * @url 为图片url
     * @width 为压缩后宽度
     * */
    public static String appendImageResize(String url, int width) {
        // Null or empty url gives ""; width 0 leaves url unchanged; otherwise the suffix is
        // appended, so "a.png" with 300 becomes "a.png?x-oss-process=image/resize,w_300,limit_1".
        if (url != null && url.length() != 0) {
            if (width != 0) {
                url += "?x-oss-process=image/resize,w_" + width + ",limit_1";
            }
        } else {
            url = "";
        }
        return url;
    }

    /**
     * The receiver is registered on the given context. When a completion broadcast carries this
     * downloadId, it installs the file and unregisters itself. Broadcasts for other ids are
     * ignored, and the receiver stays registered.
     */
    private static void installOnDownloadComplete(final Context context,
                                                final Uri uri,
                                                final long downloadId) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    installApk(context, uri);
                    context.unregisterReceiver(this);
                }
            }
        }, filter);
    }

    public static void downloadApk(Context context, String url, String name) {
        // When AppContext.context is set it replaces the caller's context, so the download, the
        // receiver and the toast use the application context.
        Context appContext = AppContext.context;
        context = appContext != null ? appContext : context;
        startDownloadOrView(context, url, name);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = "";
        // A NullPointerException or IncompatibleClassChangeError from this call leaves state "",
        // so the method reports not mounted.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError ignored) {
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True only when the URL parses and its path ends with ".apk"; getPath drops the query, so
     * "/x/app.apk?v=2" counts. A malformed URL is logged and gives false.
     */
    public static boolean isApkUrl(String url) {
        boolean apkLoad = false;
        if (!StringUtils.isEmpty(url)) {
            try {
                URL parsedURL = new URL(url);
                String urlPath = parsedURL.getPath();
                if (urlPath != null && urlPath.endsWith(".apk")) {
                    apkLoad = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("Exception when override url(" + url + ") loading: " + e);
            }
        }

        return apkLoad;
    }

    /**
     * From JELLY_BEAN_MR1 on, getRealMetrics gives the full display size including system bars.
     * Older versions try the same method reflectively and fall back to the deprecated getWidth and
     * getHeight when that throws. Width and height are returned packed in an AdConfig.
     */
    public static AdConfig getRealScreenSize(Context context) {
        AdConfig bounds;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            bounds = new AdConfig(metrics.widthPixels, metrics.heightPixels);
        } else {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            try {
                Class c = Class.forName("Android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, metrics);
                bounds = new AdConfig(metrics.widthPixels, metrics.heightPixels);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("getRealScreenSize exception " + e);
                Logger.w("getRealScreenSize failed use deprecated API getWidth() and getHeight()");
                // Use deprecated APIs getWidth() and getHeight() to compute
                // the screen size of the device
                bounds = new AdConfig(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            }
        }
        return bounds;
    }

    private static void installApk(Context context, Uri uri) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri packUri = FileProvider.getUriForFile(context, context.getPackageName() + ".norrira.apkdn.fileprovider", new File(uri.getPath()));
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(packUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as no installer activity or a FileProvider mismatch, is only
            // logged.
            Logger.e("Install apk " + uri + " failed " + e);
        }
    }

    @SuppressWarnings("deprecation")
    private static void startDownloadOrView(Context context, String url, String name) {
        // All three conditions are needed for the DownloadManager route; missing any one falls
        // back to a plain view intent.
        if (isExternalStorageMounted() &&
                ContextUtils.hasNetworkPermission(context) &&
                ContextUtils.hasStoragePermission(context)) {
            String DOWNLOAD_DIR = context.getExternalCacheDir().getPath() + "/norrira_download";
            if (!new File(DOWNLOAD_DIR).exists()) {
                // Creates the download folder under the external cache the first time it is
                // needed.
                new File(DOWNLOAD_DIR).mkdirs();
            }
            final File outputFile = new File(DOWNLOAD_DIR, name + ".apk");
            // A leftover file with the same name is deleted first, so the download lands at
            // exactly this destination.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(outputFile));
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns the id the completion receiver waits for, tying the install to this
            // download only.
            installOnDownloadComplete(context, Uri.fromFile(outputFile), downloadManager.enqueue(request));
            Toast.makeText(context, "正在下载" + name, Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is started only when some activity can handle it; otherwise the failure
            // is just logged.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Logger.e("No system activity with action " + Intent.ACTION_VIEW + " found");
            }
        }
    }
}
