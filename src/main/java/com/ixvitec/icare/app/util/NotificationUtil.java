/*
 * Posts system notifications through one NotificationManager kept in a static field, which
 * showNotification fills on its first call. showNotification replaces any notification with the
 * same id, builds and posts a new one and hands back its builder; updateProgressNotification later
 * reuses that builder to redraw a download bar, and cancelNotification removes a notification by
 * id. Because the manager is fetched only in showNotification, cancelNotification does nothing and
 * updateProgressNotification requires showNotification to have run at least once. preProgress is
 * shared by all progress updates, so only one download is tracked at a time.
 */
package com.ixvitec.icare.app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

/**
 * 创建通知的工具类
 *
 */
public final class NotificationUtil {
    /**
     * Extra set to true on the app launch intent when a tap opens the app itself rather than a
     * given activity.
     */
    public static final String ALARM_MESSAGE_EXTRA = "show_alarm_activity";
    /**
     * Fixed ids; posting under an id that is already showing replaces that notification.
     */
    public static final int NOTIFICATION_ALARM_MESSAGE_STATUS_ID = 100001;
    public static final int NOTIFICATION_ALARM_MESSAGE_ONLINE_ID = 100002;
    public static final int NOTIFICATION_ALARM_MESSAGE_THRESHOLD_ID = 100003;
    public static final int NOTIFICATION_DOWNLOAD_PROGRESS_ID = 100004;
    /**
     * Last progress value passed to updateProgressNotification, used to skip redraws that would
     * not advance the bar.
     */
    private static int preProgress = 0;

    /**
     * Cached system service, set from the first Context passed to showNotification and never
     * cleared here.
     */
    private static NotificationManager notificationManager = null;

    /**
     * build dowload Notification
     * <p>
     * you can update progress with NotificationCompat.Builder
     *
     * @param context        context
     * @param notificationID notificationID
     * @param appIcon        icon
     * @param ticker         ticker field of msg
     * @param title          contentTitle
     * @param content        contentText
     */
    public final static NotificationCompat.Builder showDowbloadNotification(Context context,
                                                                            int notificationID,
                                                                            int appIcon,
                                                                            String ticker,
                                                                            String title,
                                                                            String content) {
        // Download notifications get a determinate bar starting at 0 and no tap action; the
        // returned builder is what updateProgressNotification expects.
        return NotificationUtil.showNotification(context, notificationID, appIcon, ticker, title, content, false, null, null, true);
    }

    /**
     * build Notification
     *
     * @param context           context
     * @param notificationID    notificationID
     * @param appIcon           icon
     * @param ticker            ticker field of msg
     * @param title             contentTitle
     * @param content           contentText
     * @param needShowActivity  if true when clicked by user will show Application
     * @param showActivity      please set it not null
     *                          as show Activity be used when clicked btn
     *                          if not null and needShowActivity equals true ,will show showActivity
     * @param mainContext       parentContext
     *                          if not null and needShowActivity equals true ,will show showActivity
     * @param showProgress      showProgress
     * @return builder which you can update builder's content
     */
    public final static NotificationCompat.Builder showNotification(Context context, int notificationID,
                                                                     int appIcon,
                                                                     String ticker, String title, String content,
                                                                     boolean needShowActivity,
                                                                     @Nullable Class<? extends Activity> showActivity,
                                                                     @Nullable Context mainContext,
                                                                     boolean showProgress) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        //cancel old notification
        NotificationUtil.cancelNotification(notificationID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setSmallIcon(appIcon);
        builder.setTicker(ticker);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        if (showProgress) {
            // Determinate bar with a maximum of 100, so later progress values are read as
            // percentages.
            builder.setProgress(100, 0, false);
        }

        if (needShowActivity) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // When mainContext is non-null the intent names showActivity explicitly, so
            // showActivity must then be non-null; otherwise the app's own launcher intent is used.
            if (null != mainContext) {
                intent.setClass(context, showActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                // NEW_TASK lets the launch start from a non-activity Context, and
                // RESET_TASK_IF_NEEDED brings an existing task forward.
                intent = context.getPackageManager().getLaunchIntentForPackage(Utils.getPackage(context));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ALARM_MESSAGE_EXTRA, true);//not null value is ok
            }
            // Request code 0 is shared by every call, and FLAG_CANCEL_CURRENT cancels the earlier
            // matching PendingIntent before creating this one, so a tap always carries the newest
            // intent and extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
        }
        Notification notification = builder.build();
        // Sound and vibration are added to the built Notification, not to the builder, so later
        // updates built from the returned builder post without them.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The screen is woken before posting so the notification is visible as it arrives.
        if (!Utils.isScreenOn(context)) {//如果息屏状态
            Utils.screenOn(context);//点亮屏幕
        }
        notificationManager.notify(notificationID, notification);
        // The builder stays live after posting; changes to it take effect only when it is built
        // and notified again, as updateProgressNotification does.
        return builder;
    }

    /**
     * update download progress notification
     *
     * @param progress        progress
     * @param netSpeed        netSpeed
     * @param downloadLength  downloadLength
     * @param totalLength     totalLength
     * @param notificationBld notificationBld
     */
    public final static void updateProgressNotification(int progress, String netSpeed,
                                                        String downloadLength, String totalLength,
                                                        NotificationCompat.Builder notificationBld) {
        // Only a rise over the previous value redraws: calls with 10, 10, 20 post twice.
        // preProgress is overwritten on every call, so after a new download starts again at 0 the
        // next positive value draws.
        if (preProgress < progress) {
            // With progress 45, "1.2MB", "3MB" and "200KB" the text reads "45%  1.2MB/3MB
            // 200KB/s".
            notificationBld.setContentText(progress + "%  " + downloadLength + "/" + totalLength + "  " + netSpeed + "/s");
            notificationBld.setProgress(100, progress, false);
            // Always posts under NOTIFICATION_DOWNLOAD_PROGRESS_ID, so it replaces the download
            // notification only when showDowbloadNotification was given that same id.
            notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS_ID, notificationBld.build());
        }
        preProgress = progress;
    }

    /**
     * cancel Notification
     *
     * @param notificationID notificationID
     */
    public static void cancelNotification(int notificationID) {
        // Before showNotification has run the manager is null and the call is ignored.
        if (notificationManager != null) {
            notificationManager.cancel(notificationID);
        }
    }
}
