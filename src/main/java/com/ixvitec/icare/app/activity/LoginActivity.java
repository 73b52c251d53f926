/*
 * Logs a user in with phone and password, first against the backend and then against the IM
 * service, and opens MainActivity with the returned user. The login button validates both fields
 * into the phone and password fields and sends them through UserHttpTask. On result code 1 with
 * data, the account is saved and the IM login starts; that login ends in goMain either way. Any
 * other reply, an error or a network loss closes the loading dialog, shows a toast and clears all
 * cookies. The form can also be prefilled from a registration intent or a password-reset local
 * broadcast.
 */
package com.ixvitec.icare.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.taobao.openimui.sample.NotificationInitSampleHelper;
import com.ixvitec.icare.app.util.MD5Util;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;

import java.util.HashMap;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements NetworkInstable {

    /**
     * Local broadcast carrying phone and password extras; while this screen is alive, DataReceiver
     * copies them into the form.
     */
    public static final String ACTION_RESET_PWD_SUCCESS = "action.reset.pwd.success";
    private static final String TAG_LOGIN = "login";
    /**
     * Preference keys under which saveLoginInfoToLocal writes the IM account through IMPrefsTools.
     */
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private static final String APPKEY = "appkey";

    private EditText edtPhone, edtPassword;
    private Button btnLogin;
    private TextView tvRegister, tvForgetPassword;

    private String phone, password;
    private UserHttpTask userHttpTask;
    private LoadingDialog loadingDialog;
    private LocalBroadcastManager localBroadcastManager;
    private DataReceiver dataReceiver;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_login_btn:
                    login();
                    break;
                // The typed phone, possibly empty, is passed on to RegisterActivity.
                case R.id.activity_login_register_tv:
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", edtPhone.getText().toString());
                    startActivityWithFinish(LoginActivity.this, RegisterActivity.class, bundle);
                    break;
                case R.id.activity_login_forget_pwd_tv:
                    forgetPassword();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void beforeSetContentView() {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        edtPhone = (EditText) findViewById(R.id.activity_login_phone_edt);
        edtPassword = (EditText) findViewById(R.id.activity_login_password_edt);
        btnLogin = (Button) findViewById(R.id.activity_login_btn);
        tvRegister = (TextView) findViewById(R.id.activity_login_register_tv);
        tvForgetPassword = (TextView) findViewById(R.id.activity_login_forget_pwd_tv);

        btnLogin.setOnClickListener(onClickListener);
        tvRegister.setOnClickListener(onClickListener);
        tvForgetPassword.setOnClickListener(onClickListener);

        // Created once and reused for every attempt; every outcome path of loginRequest and
        // networkInstable dismisses it.
        loadingDialog = new LoadingDialog(this, "正在登录，请稍后");
    }

    @Override
    protected void initData() {
        userHttpTask = new UserHttpTask(this);
        userHttpTask.setNetworkInstable(this);

        // 密码重置成功后带回手机号和新密码
        dataReceiver = new DataReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy, so the form is only updated while this
        // activity exists.
        localBroadcastManager.registerReceiver(dataReceiver, new IntentFilter(ACTION_RESET_PWD_SUCCESS));

        // 注册成功后带回手机号和密码
        Intent intent = getIntent();
        // Registration success comes as a boolean flag plus the phone and password to prefill;
        // without the flag those extras are ignored.
        if (intent != null && intent.getBooleanExtra("register_success", false)) {
            edtPhone.setText(intent.getStringExtra("register.phone"));
            edtPassword.setText(intent.getStringExtra("register.password"));
        }
    }

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESET_PWD_SUCCESS.equals(intent.getAction())) {
                edtPhone.setText(intent.getStringExtra("phone"));
                edtPassword.setText(intent.getStringExtra("password"));
            }
        }
    }

    /**
     * 忘记密码: the reset screen needs the phone number.
     */
    private final void forgetPassword() {
        String phone = edtPhone.getText().toString();
        // The reset screen is opened only with a non-empty phone.
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请输入您的手机号");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        startActivityWithoutFinish(this, ResetPasswordActivity.class, bundle);
    }

    private final void login() {
        if (checkInput()) {
            // Runs only when checkInput passes, and before the request is sent.
            hintKbTwo();
            loginRequest();
        }
    }

    private final boolean checkInput() {
        // The text is copied into the fields even when validation then fails; loginRequest and
        // loginSuccess read these fields rather than the views.
        phone = edtPhone.getText().toString();
        password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请输入您的手机号");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast("请输入密码");
            return false;
        }
        return true;
    }

    private final void loginRequest() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // The backend gets the password as typed, while the IM login below gets its MD5.
        params.put("UserName", phone);
        params.put("UserPass", password);
        userHttpTask.login(TAG_LOGIN, params, new HttpResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                loadingDialog.dismiss();
                // Success needs all three: a result, result code 1 and non-null data; a result
                // with any other code shows its own message or a default text.
                if (result != null && result.getResultCode() == 1 && result.getData() != null) {
                    loginSuccess(result);
                } else if (result != null) {
                    showShortToast(result.getResultMessage() != null ? result.getResultMessage() : "登录失败");
                    // 清除登录时的 cookies 信息
                    XTechApplication.getApplication().removeAllCookie();
                } else {
                    // A null result is treated like a server failure.
                    showShortToast(getString(R.string.disconnect_server));
                    XTechApplication.getApplication().removeAllCookie();
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingDialog.dismiss();
                showShortToast(getString(R.string.disconnect_server));
                XTechApplication.getApplication().removeAllCookie();
            }
        });
    }

    /**
     * Keeps the account for the next start (SplashActivity logs in from it), logs in to IM, then
     * opens the main screen with the user; an IM failure still opens it.
     */
    private final void loginSuccess(final UserInfo user) {
        // The plain password is stored, so the account can be reused without retyping.
        UserPreferences.setUsername(this, phone);
        UserPreferences.setUserPassword(this, password);
        UserPreferences.setUser(this, user);

        // Final copies for the callback, taken from the values that checkInput validated.
        final String phone = this.phone;
        final String password = this.password;
        final LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
        // The IM kit is built for this phone before login_Sample runs, using the phone as the IM
        // user id.
        loginHelper.initIMKit(phone, LoginSampleHelper.APP_KEY);
        NotificationInitSampleHelper.init();
        // The IM password is the MD5 of the typed password, while saveLoginInfoToLocal below
        // stores the plain one.
        loginHelper.login_Sample(phone, MD5Util.md5(password), LoginSampleHelper.APP_KEY, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                // Only a successful IM login saves the account to the IM preferences.
                loginHelper.setAutoLoginState(YWLoginState.success);
                saveLoginInfoToLocal(phone, password, LoginSampleHelper.APP_KEY);
                goMain(user);
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                // A failed IM login is only recorded as the fail state; there is no retry.
                loginHelper.setAutoLoginState(YWLoginState.fail);
                goMain(user);
            }
        });
    }

    /**
     * 保存IM登录信息到本地
     */
    private void saveLoginInfoToLocal(String userid, String passwd, String appKey) {
        // Keys userId, password and appkey hold the account, and IMAutoLoginInfoStoreUtil is given
        // the same user id.
        IMPrefsTools.setStringPrefs(this, USER_ID, userid);
        IMPrefsTools.setStringPrefs(this, PASSWORD, passwd);
        IMPrefsTools.setStringPrefs(this, APPKEY, appKey);
        IMAutoLoginInfoStoreUtil.setLoginUserId(userid);
    }

    private void goMain(UserInfo user) {
        Bundle bundle = new Bundle();
        // MainActivity reads the user back from the userinfo extra in beforeSetContentView.
        bundle.putSerializable("userinfo", user);
        startActivityWithFinish(this, MainActivity.class, bundle);
    }

    /**
     * Registered through setNetworkInstable; it ends the attempt like onError, but with the
     * no-network text.
     */
    @Override
    public void networkInstable() {
        loadingDialog.dismiss();
        showShortToast(getString(R.string.netword_is_not_connectted));
        XTechApplication.getApplication().removeAllCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request tagged login, after the receiver is removed.
        localBroadcastManager.unregisterReceiver(dataReceiver);
        userHttpTask.cancel(TAG_LOGIN);
    }
}
