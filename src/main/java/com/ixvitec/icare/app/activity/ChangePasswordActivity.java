/*
 * Lets a logged-in user change their password. initData creates a UserHttpTask and registers this
 * activity as its network-failure and token-invalid listener. commit runs checkInput, which also
 * copies the three text fields into member strings, and only then runs commitRequest.
 * commitRequest sends both passwords with the user id and token from MainActivity.getUserInfo(). A
 * result code of 1 stores the new password and closes the screen; any other code shows the
 * server's message. onDestroy cancels the request by its TAG.
 */
package com.ixvitec.icare.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener {
    /**
     * Labels the change request so that onDestroy can cancel it.
     */
    private static final String TAG = "changePassword";
    private UserHttpTask userHttpTask;
    private TextView tvCancel;
    private EditText edtPasswordOld, edtPasswordNew, edtRePassword;
    private Button btnCommit;
    private LoadingDialog loadingDialog;
    private String passwordOld, passwordNew, repassword;

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initViews() {
        tvCancel = (TextView) findViewById(R.id.activity_change_password_cancel_tv);
        edtPasswordOld = (EditText) findViewById(R.id.activity_change_password_old_edt);
        edtPasswordNew = (EditText) findViewById(R.id.activity_change_password_new_edt);
        edtRePassword = (EditText) findViewById(R.id.activity_change_repassword_edt);
        btnCommit = (Button) findViewById(R.id.activity_change_password_btn);
        // The dialog can be dismissed by the back key or by touching outside it.
        loadingDialog = new LoadingDialog(this, "正在提交，请稍后");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before closing so it does not stay open over the previous
                // screen.
                hintKbTwo();
                finish();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
    }

    private void commit(){
        // checkInput fills passwordOld and passwordNew, which commitRequest reads, so it must run
        // first.
        if(checkInput()){
            commitRequest();
        }
    }

    private void commitRequest(){
        HashMap<String, String> params = new HashMap<>();
        params.put(UrlConstants.ChangePassword.KEY_OLD_PWD, passwordOld);
        params.put(UrlConstants.ChangePassword.KEY_NEW_PWD, passwordNew);
        // The user id and token are taken from MainActivity's static user info, not from this
        // screen.
        params.put(UrlConstants.ChangePassword.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
        params.put(UrlConstants.ChangePassword.KEY_USER_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
        userHttpTask.changePassword(TAG, params, new HttpResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if(result != null){
                    // Only code 1 counts as success; the new password is saved locally so the
                    // stored credentials match the server.
                    if(result.getResultCode() == 1){
                        showShortToast("修改成功");
                        UserPreferences.setUserPassword(ChangePasswordActivity.this, passwordNew);
                        hintKbTwo();
                        finish();
                    }else{
                        showShortToast(result.getResultMessage());
                    }
                }else{
                    showShortToast("修改失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any transport failure shows the same disconnect message.
                showShortToast(getString(R.string.disconnect_server));
            }
        });
    }

    private final boolean checkInput(){
        boolean flag = false;
        passwordOld = edtPasswordOld.getText().toString();
        passwordNew = edtPasswordNew.getText().toString();
        repassword = edtRePassword.getText().toString();
        // Checks run in order and only the first failure is reported. For example, a new password
        // "abc" with a confirmation "abd" shows the mismatch message, clears the confirmation
        // field and returns false.
        if(TextUtils.isEmpty(passwordOld)){
            showShortToast("请输入原密码");
        }else if(TextUtils.isEmpty(passwordNew)){
            showShortToast("请输入新密码");
        }else if(TextUtils.isEmpty(repassword)){
            showShortToast("请输入密码确认");
        }else if(!passwordNew.equals(repassword)){
            showShortToast("两次输入的密码不一致");
            edtRePassword.setText(null);
        }else{
            flag = true;
        }
        return flag;
    }

    @Override
    protected void initData() {
        // The listeners are attached here, before the user can press commit.
        userHttpTask = new UserHttpTask(this);
        userHttpTask.setNetworkInstable(this);
        userHttpTask.setTokenInvalidListener(this);
    }

    @Override
    public void networkInstable() {
        // Any exception from the dismiss call or the toast is swallowed.
        try {
            loadingDialog.dismiss();
            showShortToast(getString(R.string.netword_is_not_connectted));
        }catch(Exception e){}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG when the screen closes.
        userHttpTask.cancel(TAG);
        ActivityManager.finishActivity(this);
    }

    @Override
    public void tokenInvalid() {
        // Clears the stored user and switches to the login screen.
        tokenInvalidAction(this);
    }
}
