// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's entry and the IM service it would talk to, kept in-process: one kit per user id, the
 * users it refuses, and what arrives from the service (messages, tribe invitations, a kick-off),
 * which a test or a run delivers through the methods below. Any password is taken.
 */
public final class YWSDK {
    /** Code given to IWxCallback.onError when a login fails. */
    public static final int LOGIN_ERROR = 1;
    /** Code given to IYWConnectionListener.onDisconnect when the user is kicked off. */
    public static final int KICKED_OFF = -3;

    private static Context context;
    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();
    private static final Set<String> refused = new HashSet<String>();

    private YWSDK() {
    }

    /** Sets the SDK up with the application; logins fail before this. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The kit of this user, made on first use; its data stays for the whole process. */
    public static synchronized YWIMKit getIMKit(String userId, String appKey) {
        YWIMKit kit = kits.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(userId, kit);
        }
        return kit;
    }

    /** Why a login of this user fails now, or null when it succeeds. */
    static String loginError(String userId) {
        if (context == null) {
            return "IM SDK not initialised";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "network unavailable";
        }
        if (refused.contains(userId)) {
            return "login refused for " + userId;
        }
        return null;
    }

    /** Makes the service refuse every later login of this user. */
    public static synchronized void refuse(String userId) {
        refused.add(userId);
    }

    /** A text message from fromUserId reaches toUserId: kept as unread, unread listeners told. */
    public static void deliverMessage(String toUserId, String fromUserId, String content) {
        YWIMKit kit = getIMKit(toUserId, null);
        conversationWith(kit, fromUserId).addMessage(YWMessageChannel.createTextMessage(content), fromUserId, true);
        kit.fireUnreadChange();
    }

    /**
     * fromUserId sends a text: the sender's life-cycle listener may change or drop it, and one to a
     * blacklisted contact goes only if the blacklist listener allows. Returns whether it was sent.
     */
    public static boolean send(String fromUserId, String toUserId, String content) {
        YWIMKit kit = getIMKit(fromUserId, null);
        YWConversation conversation = conversationWith(kit, toUserId);
        YWMessage message = YWMessageChannel.createTextMessage(content);
        IYWMessageLifeCycleListener life = kit.lifeCycleListener();
        if (life != null) {
            message = life.onMessageLifeBeforeSend(conversation, message);
            if (message == null) {
                return false;
            }
        }
        IYWSendMessageToContactInBlackListListener black = kit.blackListListener();
        boolean sent = !kit.blacklist.contains(toUserId)
                || (black != null && black.sendMessageToContactInBlackList(conversation, message));
        if (sent) {
            conversation.addMessage(message, fromUserId, false);
            deliverMessage(toUserId, fromUserId, message.getContent());
        }
        if (life != null) {
            life.onMessageLifeFinishSend(message, sent ? YWMessageType.SendState.success : YWMessageType.SendState.fail);
        }
        return sent;
    }

    /** Puts contactId on userId's blacklist. */
    public static void blacklist(String userId, String contactId) {
        getIMKit(userId, null).blacklist.add(contactId);
    }

    public static void addContact(String userId, String contactId, String showName) {
        getIMKit(userId, null).contacts.put(contactId, showName);
    }

    /** Makes userId a member of a tribe. */
    public static void addTribe(String userId, long tribeId, String tribeName) {
        getIMKit(userId, null).tribes().add(new YWTribe(tribeId, tribeName));
    }

    /** An invitation to a tribe reaches toUserId: its tribe listeners are told. */
    public static void inviteToTribe(String toUserId, long tribeId, String tribeName, String inviterId, String inviterName) {
        YWTribe tribe = new YWTribe(tribeId, tribeName);
        YWTribeMember inviter = new YWTribeMember(inviterId, inviterName);
        for (IYWTribeChangeListener l : getIMKit(toUserId, null).tribeListeners()) {
            l.onInvite(tribe, inviter);
        }
    }

    /** The user signs in elsewhere: a signed-in kit is disconnected and its listeners told (-3). */
    public static void kickOff(String userId) {
        YWIMKit kit = getIMKit(userId, null);
        if (kit.getLoginService().getLoginState() != YWLoginState.success) {
            return;
        }
        kit.drop(YWLoginState.disconnect);
        for (IYWConnectionListener l : new ArrayList<IYWConnectionListener>(kit.getIMCore().connectionListeners)) {
            l.onDisconnect(KICKED_OFF, "kicked off: " + userId + " signed in elsewhere");
        }
    }

    /** The IM service of this process stops: every kit is signed out and forgets its listeners. */
    public static synchronized void exitService() {
        for (YWIMKit kit : kits.values()) {
            kit.drop(YWLoginState.idle);
            kit.clearListeners();
        }
    }

    /** Forgets every user, kit and refusal (between tests). */
    public static synchronized void reset() {
        kits.clear();
        refused.clear();
    }

    private static YWConversation conversationWith(YWIMKit kit, String otherUserId) {
        YWConversation conversation = kit.getConversationService().getConversationByConversationId(otherUserId);
        if (conversation == null) {
            conversation = kit.getConversationService().addConversation(otherUserId, YWConversationType.P2P);
        }
        return conversation;
    }
}
