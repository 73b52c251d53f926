// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeService;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

/**
 * One user's IM kit, got from YWSDK.getIMKit. It holds that user's conversations, tribes and
 * contacts in-process, and the listeners the app registers.
 */
public class YWIMKit {
    private final UserContext userContext;
    private final YWIMCore imCore = new YWIMCore();
    private final ConversationService conversationService = new ConversationService();
    private final TribeService tribeService = new TribeService();
    private final LoginService loginService = new LoginService();
    final Map<String, String> contacts = new LinkedHashMap<String, String>();
    final Set<String> blacklist = new HashSet<String>();
    private int shortcutBadger;

    YWIMKit(String userId, String appKey) {
        userContext = new UserContext(userId, appKey);
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    /** The number the launcher badge shows (the total of unread messages). */
    public void setShortcutBadger(int count) {
        shortcutBadger = count;
    }

    public int getShortcutBadger() {
        return shortcutBadger;
    }

    /** The user's contacts: id to shown name. */
    public Map<String, String> getContacts() {
        return contacts;
    }

    void fireUnreadChange() {
        for (IYWConversationUnreadChangeListener l
                : new ArrayList<IYWConversationUnreadChangeListener>(conversationService.unreadListeners)) {
            l.onUnreadChange();
        }
    }

    IYWMessageLifeCycleListener lifeCycleListener() {
        return conversationService.lifeCycleListener;
    }

    IYWSendMessageToContactInBlackListListener blackListListener() {
        return conversationService.blackListListener;
    }

    List<IYWTribeChangeListener> tribeListeners() {
        return new ArrayList<IYWTribeChangeListener>(tribeService.listeners);
    }

    List<YWTribe> tribes() {
        return tribeService.tribes;
    }

    /** Ends the session without a call (kicked off or service exited). */
    void drop(YWLoginState state) {
        loginService.state = state;
    }

    /** Forgets every listener the app registered. */
    void clearListeners() {
        conversationService.unreadListeners.clear();
        conversationService.lifeCycleListener = null;
        conversationService.blackListListener = null;
        tribeService.listeners.clear();
        imCore.connectionListeners.clear();
    }

    private class ConversationService implements IYWConversationService {
        final List<YWConversation> conversations = new ArrayList<YWConversation>();
        final List<IYWConversationUnreadChangeListener> unreadListeners =
                new ArrayList<IYWConversationUnreadChangeListener>();
        IYWMessageLifeCycleListener lifeCycleListener;
        IYWSendMessageToContactInBlackListListener blackListListener;

        @Override
        public int getAllUnreadCount() {
            int count = 0;
            for (YWConversation c : conversations) {
                count += c.getUnreadCount();
            }
            return count;
        }

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            if (!unreadListeners.contains(listener)) {
                unreadListeners.add(listener);
            }
        }

        @Override
        public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            unreadListeners.remove(listener);
        }

        @Override
        public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
            lifeCycleListener = listener;
        }

        @Override
        public void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener) {
            blackListListener = listener;
        }

        @Override
        public List<YWConversation> getConversationList() {
            return conversations;
        }

        @Override
        public YWConversation getConversationByConversationId(String conversationId) {
            for (YWConversation c : conversations) {
                if (c.getConversationId().equals(conversationId)) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public YWConversation addConversation(String conversationId, YWConversationType type) {
            YWConversation conversation = new YWConversation(conversationId, type);
            conversations.add(conversation);
            return conversation;
        }
    }

    private static class TribeService implements IYWTribeService {
        final List<YWTribe> tribes = new ArrayList<YWTribe>();
        final List<IYWTribeChangeListener> listeners = new ArrayList<IYWTribeChangeListener>();

        @Override
        public void addTribeListener(IYWTribeChangeListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeTribeListener(IYWTribeChangeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public List<YWTribe> getAllTribes() {
            return tribes;
        }
    }

    /** Answers on the main thread, as a reply from the IM service would arrive. */
    private class LoginService implements IYWLoginService {
        private final Handler handler = new Handler(Looper.getMainLooper());
        volatile YWLoginState state = YWLoginState.idle;

        @Override
        public void login(String password, final IWxCallback callback) {
            // The password argument is never read, so any password works: the outcome rests only
            // on YWSDK.loginError (SDK initialised, network connected, user not refused), whereas
            // the real SDK sends the credentials to the IM service to be checked.
            final String error = YWSDK.loginError(userContext.getUserId());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        state = YWLoginState.success;
                        callback.onSuccess();
                    } else {
                        state = YWLoginState.fail;
                        callback.onError(YWSDK.LOGIN_ERROR, error);
                    }
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state = YWLoginState.idle;
                    callback.onSuccess();
                }
            });
        }

        @Override
        public YWLoginState getLoginState() {
            return state;
        }
    }
}
