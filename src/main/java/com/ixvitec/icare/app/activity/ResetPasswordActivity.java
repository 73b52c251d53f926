/*
 * Lets a user set a new password for the phone number passed in the launching intent. A button tap
 * runs checkInput, which validates both fields and stores them in fields. Only when the check
 * passes does commitRequest send the new password and phone through UserHttpTask. On result code 1
 * the password is saved to UserPreferences, broadcast locally with the phone, and the screen
 * closes; any other outcome just shows a toast. commitRequest relies on the HTTP task, broadcast
 * manager and phone that initData sets up.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

public class ResetPasswordActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener {
    /**
     * The reset request is tagged with this value, and onDestroy cancels by the same key, so a
     * pending request can be dropped when the screen goes away.
     */
    private static final String TAG = "ResetPasswordActivity";
    private TextView tvCancel;//返回
    private EditText edtPasswordNew;//输入新密码
    private EditText edtRePassword;//确认密码
    private Button btnCommit;//提交
    /**
     * Filled by checkInput from the first field; commitRequest sends it, and the success path
     * saves and broadcasts it.
     */
    private String passwordNew;//新密码
    private String repassword;//重复输入密码
    private LoadingDialog loadingDialog;
    private UserHttpTask userHttpTask;
    /**
     * Phone number from the launching intent's "phone" extra; it stays null if the intent carries
     * no extras.
     */
    private String phone;
    private LocalBroadcastManager localBroadcastManager;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected void initViews() {
        tvCancel = (TextView) findViewById(R.id.activity_reset_password_cancel_tv);
        edtPasswordNew = (EditText) findViewById(R.id.activity_reset_password_new_edt);
        edtRePassword = (EditText) findViewById(R.id.activity_reset_repassword_edt);
        btnCommit = (Button) findViewById(R.id.activity_reset_password_btn);
        loadingDialog=new LoadingDialog(this,"正在提交，请稍后");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintKbTwo();
                finish();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }
    /**
     * Nothing is sent unless checkInput passes, so passwordNew holds freshly validated text when
     * commitRequest reads it.
     */
    private void commit(){
        if(checkInput()){
            commitRequest();
        }
    }
    private void commitRequest(){
        // Only the new password and the phone are sent; the confirmation value stays local.
        HashMap<String,String> params=new HashMap<>();
        params.put(UrlConstants.ChangePassword.KEY_NEW_PWD1,passwordNew);
        params.put(UrlConstants.ChangePassword.KEY_TEL,phone);
        userHttpTask.resetPassword(TAG, params, new HttpResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo object) {
                if(object!=null){
                    // A result code of 1 is the only success case. Any other code shows the
                    // server's own message and leaves the screen open for another try.
                    if(object.getResultCode()==1){
                        showShortToast("修改成功");
                        // Saving first keeps the stored password in step with the server before
                        // the broadcast and finish.
                        UserPreferences.setUserPassword(ResetPasswordActivity.this,passwordNew);
                        hintKbTwo();
                        Intent intent=new Intent();
                        intent.setAction(LoginActivity.ACTION_RESET_PWD_SUCCESS);
                        intent.putExtra("phone",phone);
                        intent.putExtra("password",passwordNew);
                        // The local broadcast carries "phone" and "password" to any receiver in
                        // this process registered for LoginActivity.ACTION_RESET_PWD_SUCCESS.
                        localBroadcastManager.sendBroadcast(intent);
                        finish();
                    }else{
                        showShortToast(object.getResultMessage());
                    }
                }else{
                    // A null response body is treated as failure.
                    showShortToast("修改失败");
                }

            }

            @Override
            public void onError(Throwable e) {
                showShortToast(getString(R.string.disconnect_server));
            }
        });
    }
    /**
     * 检查所有输入的数据，并返回检查结果
     */
    private final boolean checkInput() {
        // Checks run in order and stop at the first failure, showing one toast; result becomes
        // true only in the final branch.
        boolean result = false;
        passwordNew = edtPasswordNew.getText().toString();
        repassword=edtRePassword.getText().toString();
        if (TextUtils.isEmpty(passwordNew)) {
            showShortToast("请输入新密码");
        } else if (!TextUtils.isEmpty(passwordNew) && passwordNew.trim().length() < 6) {
            showShortToast("密码长度至少6位");
        } else if (TextUtils.isEmpty(repassword)) {
            showShortToast("请输入密码确认");
        } else if (!passwordNew.equals(repassword)) {

            showShortToast("两次输入的密码不一致");
            // On a mismatch only the confirm field is cleared, so the user retypes just that one.
            edtRePassword.setText(null);
        } else {
            result = true;
        }
        return result;
    }
    @Override
    protected void initData() {
        // These must exist before any commit, since commitRequest uses userHttpTask and the
        // success path uses localBroadcastManager.
        localBroadcastManager=LocalBroadcastManager.getInstance(this);
        userHttpTask=new UserHttpTask(this);
        userHttpTask.setNetworkInstable(this);
        userHttpTask.setTokenInvalidListener(this);
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                phone=bundle.getString("phone");
            }
        }

    }

    @Override
    public void networkInstable() {
        // Any exception from dismissing the dialog or showing the toast is swallowed.
        try{
            loadingDialog.dismiss();
            showShortToast(getString(R.string.netword_is_not_connectted));
        }catch (Exception e){

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userHttpTask.cancel(TAG);
        ActivityManager.finishActivity(this);
    }

    @Override
    public void tokenInvalid() {
        tokenInvalidAction(this);
    }
}
