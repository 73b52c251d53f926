// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWConversationService {
    int getAllUnreadCount();

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

    void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener);

    List<YWConversation> getConversationList();

    /** The conversation with this id, or null. */
    YWConversation getConversationByConversationId(String conversationId);

    /** Adds a new conversation to the list and returns it. */
    YWConversation addConversation(String conversationId, YWConversationType type);
}
