/*
 * Reacts to IM SDK friend-cache changes by showing a fixed toast, using the application context so
 * no activity is needed.
 */
package com.ixvitec.icare.app.taobao.openimui.contact;

import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.ixvitec.icare.app.XTechApplication;

public class ContactCacheUpdateListenerImpl implements IYWContactCacheUpdateListener {

    @Override
    public void onFriendCacheUpdate(String currentUserid, String currentAppkey) {
        // The user id and app key are ignored, so every change shows the same message.
        IMNotificationUtils.getInstance().showToast(
                XTechApplication.getContext(), "好友缓存发生变化");
    }

}
