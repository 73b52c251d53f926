/*
 * Puts an app-made conversation into the conversation list of the kit that LoginSampleHelper
 * holds. It looks the conversation up by id first, so a repeated call never adds a second one.
 */
package com.ixvitec.icare.app.taobao.openimui.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

/**
 * Custom conversations (ones the app makes, such as the system friend requests) in the current
 * kit's conversation list.
 */
public class CustomConversationHelper {

    /**
     * Adds the custom conversation once; a later call only updates its content when one is given.
     */
    public static void addCustomConversation(String conversationId, String content) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Before LoginSampleHelper.initIMKit has run there is no kit, and nothing is added.
        if (imKit == null) {
            return;
        }
        IYWConversationService service = imKit.getConversationService();
        YWConversation conversation = service.getConversationByConversationId(conversationId);
        if (conversation == null) {
            conversation = service.addConversation(conversationId, YWConversationType.Custom);
        }
        // A null content keeps the latest content as it was, so a caller can use this only to make
        // sure the conversation exists.
        if (content != null) {
            conversation.setLatestContent(content);
        }
    }
}
