/*
 * Shows the splash layout, then after 2200 ms decides where to go. When no non-empty username and
 * password are stored, it opens LoginActivity. Otherwise it loads the saved UserInfo. If a user is
 * found, it initialises the IM kit and logs in to IM with the MD5 of the password, then opens
 * MainActivity with that user whether IM login succeeds or fails. A missing user or an exception
 * clears cookies and opens LoginActivity. Any earlier IM session is logged out first, and
 * onDestroy cancels the timer.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.taobao.openimui.sample.NotificationInitSampleHelper;
import com.ixvitec.icare.app.util.MD5Util;
import com.ixvitec.icare.app.util.UserPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Splash activity.
 */
public class SplashActivity extends BaseActivity {

    //启动页停留时长
    private static final long TIME_TO_WAIT = 2200;
    /**
     * Reset to false in onPause; jumpWhenCanClick reads and sets it.
     */
    public boolean canJumpImmediately = false;
    private Button btnPass;
    /**
     * Filled by isAutoLogin from UserPreferences and read when the delayed task calls
     * loginRequest.
     */
    private String phone;
    private String password;
    /**
     * Preference keys under which saveLoginInfoToLocal stores the IM credentials through
     * IMPrefsTools.
     */
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private static final String APPKEY = "appkey";
    private LoginSampleHelper loginHelper;
    /**
     * Set by loginRequest and passed to MainActivity as the "userinfo" extra.
     */
    private UserInfo user;
    private Timer timer;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    protected void initData() {
        init();
    }

    private final void init() {
        loginHelper = LoginSampleHelper.getInstance();
        // Ends any previous IM session before deciding whether to log in again.
        loginHelper.loginOut_Sample();
        // Decided once, before the delay, so the task uses the credentials read here and does not
        // read them again.
        final boolean isAutoLogin = isAutoLogin();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the one-shot Timer's thread once its only task
                // has started.
                timer.cancel();
                if (isAutoLogin) {
                    loginRequest(phone, password);
                } else {
                    startActivityWithFinish(SplashActivity.this, LoginActivity.class);
                }
            }
        };
        // The task runs on the Timer's own background thread after TIME_TO_WAIT, 2200 ms.
        timer.schedule(task, TIME_TO_WAIT);
    }

    private final boolean isAutoLogin() {
        boolean result = false;
        try {
            phone = UserPreferences.getUsername(SplashActivity.this);
            password = UserPreferences.getUserPassword(SplashActivity.this);
            // Both values must be non-empty; a stored phone with an empty password still returns
            // false.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            // A failure while reading preferences counts as no auto login.
            result = false;
        }
        return result;
    }

    /**
     * The arguments are not read; the choice rests only on whether a UserInfo is stored in
     * UserPreferences.
     */
    private final void loginRequest(final String phone, final String password) {
        try {
            user = (UserInfo) UserPreferences.getUser(SplashActivity.this);
            if (user != null) {
                loginSuccess();
            } else {
                failed();
            }
        } catch (Exception e) {
            // A stored user that fails to load or cast takes the same route as having no user.
            failed();
        }
    }

    /**
     * 保存IM登录信息到本地
     */
    protected void saveLoginInfoToLocal(String userid, String passwd, String appKey) {
        IMPrefsTools.setStringPrefs(this, USER_ID, userid);
        IMPrefsTools.setStringPrefs(this, PASSWORD, passwd);
        IMPrefsTools.setStringPrefs(this, APPKEY, appKey);
        IMAutoLoginInfoStoreUtil.setLoginUserId(userid);
    }

    private final void loginSuccess() {
        try {
            // Credentials are read from preferences again here, not taken from the fields.
            final String phone = UserPreferences.getUsername(SplashActivity.this);
            final String password = UserPreferences.getUserPassword(SplashActivity.this);
            // The IM kit is initialised with the phone as the user id before login_Sample is
            // called.
            LoginSampleHelper.getInstance().initIMKit(phone, LoginSampleHelper.APP_KEY);
            NotificationInitSampleHelper.init();
            // IM login receives the MD5 digest of the stored password, while saveLoginInfoToLocal
            // later stores the raw password.
            loginHelper.login_Sample(phone, MD5Util.md5(password), LoginSampleHelper.APP_KEY, new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.success);
                    // Storing the IM credentials on success makes them available for later
                    // automatic login.
                    saveLoginInfoToLocal(phone, password, LoginSampleHelper.APP_KEY);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", user);
                    startActivityWithFinish(SplashActivity.this, MainActivity.class, bundle);

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(int errCode, String description) {
                    LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.fail);
                    // IM登录失败时仍进入主界面
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", user);
                    startActivityWithFinish(SplashActivity.this, MainActivity.class, bundle);
                }
            });
        } catch (Exception e) {
        }
    }

    private final void failed() {
        // Clears all cookies through the application before falling back to the login screen.
        XTechApplication.getApplication().removeAllCookie();
        startActivityWithFinish(SplashActivity.this, LoginActivity.class);
    }

    /**
     * Only a second call with no onPause in between performs the jump, and it reads the
     * credentials again through isAutoLogin. The first call just sets canJumpImmediately.
     */
    private void jumpWhenCanClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canJumpImmediately) {
                    if (isAutoLogin()) {
                        loginRequest(phone, password);
                    } else {
                        startActivityWithFinish(SplashActivity.this, LoginActivity.class);
                    }
                } else {
                    canJumpImmediately = true;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.canJumpImmediately = false;
    }

    /**
     * Checks the credentials again and navigates right away on the UI thread, with no delay.
     */
    private void jump() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAutoLogin()) {
                    loginRequest(phone, password);
                } else {
                    startActivityWithFinish(SplashActivity.this, LoginActivity.class);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending delayed task so it cannot start another activity after this one is
        // destroyed.
        timer.cancel();
    }
}
