/*
 * Keeps a single IM unread notification in step with the current kit. One shared listener,
 * registered by init on the kit LoginSampleHelper holds, reads the total unread count on every
 * change and either shows the notification with that count or cancels it. Both calls use the same
 * id, so each new show replaces the last.
 */
package com.ixvitec.icare.app.taobao.openimui.sample;

import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.util.NotificationUtil;

/**
 * IM notifications: while the current kit has unread messages a notification tells how many
 * (a tap opens the app); it goes away when none are left.
 */
public class NotificationInitSampleHelper {
    public static final int NOTIFICATION_IM_UNREAD_ID = 100005;

    private static final IYWConversationUnreadChangeListener sUnreadListener = new IYWConversationUnreadChangeListener() {
        @Override
        public void onUnreadChange() {
            YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
            // The kit is read when the change comes, not when the listener was registered, so
            // after a kit change this counts the newer kit's messages.
            int count = imKit.getConversationService().getAllUnreadCount();
            if (count > 0) {
                Context context = XTechApplication.getContext();
                String text = "您有" + count + "条未读消息";
                NotificationUtil.showNotification(context, NOTIFICATION_IM_UNREAD_ID, R.mipmap.ic_launcher, text,
                        context.getString(R.string.app_name), text, true, null, null, false);
            } else {
                // A count of 0 cancels under the same id, so the notification never shows zero
                // unread messages.
                NotificationUtil.cancelNotification(NOTIFICATION_IM_UNREAD_ID);
            }
        }
    };

    /**
     * Called after LoginSampleHelper.initIMKit, before the login: the current kit's unread changes
     * drive the notification (adding the same listener again has no effect).
     */
    public static void init() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Without a kit nothing is registered, and init has to be called again once initIMKit has
        // run.
        if (imKit != null) {
            imKit.getConversationService().addTotalUnreadChangeListener(sUnreadListener);
        }
    }
}
