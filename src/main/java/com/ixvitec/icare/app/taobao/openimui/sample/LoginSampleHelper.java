/*
 * Keeps one process-wide IM kit for the signed-in user and sends sign-in and sign-out through it.
 * initSDK must run first; login_Sample then makes the user's kit current through initIMKit and
 * starts the login on it, and the other helpers read that same kit through getIMKit. Tribe
 * invitations are kept in a shared list that is emptied whenever the current kit changes, and the
 * auto-login state goes back to idle after a successful logout.
 */
package com.ixvitec.icare.app.taobao.openimui.sample;

import android.app.Application;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the app's one IM kit (the signed-in user's), signs in and out through it, and keeps the
 * tribe invitations that TeamFragment's tribe listener receives.
 */
public class LoginSampleHelper {
    public static String APP_KEY = "icare";

    /**
     * Made when the class loads, so getInstance always returns this same object.
     */
    private static final LoginSampleHelper sInstance = new LoginSampleHelper();

    private YWIMKit mIMKit;
    private YWLoginState mAutoLoginState = YWLoginState.idle;
    private final List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

    public static LoginSampleHelper getInstance() {
        return sInstance;
    }

    /**
     * Sets the IM SDK up; the application calls it once at start, before any IM login.
     */
    public void initSDK(Application application) {
        YWSDK.init(application);
    }

    /**
     * Makes the kit of this user the current one. Invitations kept for another user are dropped.
     */
    public void initIMKit(String userId, String appKey) {
        YWIMKit kit = YWSDK.getIMKit(userId, appKey);
        // The kits are compared by reference, so the invitations are cleared only when a different
        // kit object comes back, not on a repeated login of the same user.
        if (kit != mIMKit) {
            mTribeInviteMessages.clear();
        }
        mIMKit = kit;
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * Signs userId in through its kit; the callback hears the outcome on the main thread.
     */
    public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
        initIMKit(userId, appKey);
        // initIMKit has just set mIMKit, so the login always runs on this user's kit.
        mIMKit.getLoginService().login(password, callback);
    }

    /**
     * Signs the current user out, if a kit was made.
     */
    public void loginOut_Sample() {
        if (mIMKit == null) {
            return;
        }
        // Only a successful logout resets the auto-login state; progress and errors are ignored,
        // so after a failed logout the state stays as it was.
        mIMKit.getLoginService().logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                mAutoLoginState = YWLoginState.idle;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
            }
        });
    }

    public void setAutoLoginState(YWLoginState state) {
        mAutoLoginState = state;
    }

    /**
     * The live list is returned, not a copy: what callers add is what initIMKit clears on a kit
     * change.
     */
    public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
        return mTribeInviteMessages;
    }
}
