// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.conversation;

public interface IYWSendMessageToContactInBlackListListener {
    /** Asked before a message goes to a blacklisted contact; true sends it anyway. */
    boolean sendMessageToContactInBlackList(YWConversation conversation, YWMessage message);
}
