// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

/** A conversation kept in-process: its messages and how many of them are unread. */
public class YWConversation {
    private final String conversationId;
    private final YWConversationType type;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private String latestContent;
    private int unreadCount;

    public YWConversation(String conversationId, YWConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public String getLatestContent() {
        return latestContent;
    }

    public void setLatestContent(String content) {
        latestContent = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<YWMessage> getMessages() {
        return messages;
    }

    /** Keeps a message; one from someone else counts as unread. */
    public void addMessage(YWMessage message, String authorId, boolean unread) {
        message.setAuthorId(authorId);
        messages.add(message);
        latestContent = message.getContent();
        if (unread) {
            unreadCount++;
        }
    }
}
