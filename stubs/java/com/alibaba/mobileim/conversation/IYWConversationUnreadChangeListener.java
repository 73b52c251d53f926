// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.conversation;

/** Told when the total of unread messages of a kit changes. */
public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}
