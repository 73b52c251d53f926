/*
 * Collects a phone number, real name, invitation code and a password typed twice, checks them, and
 * posts a registration request through UserHttpTask. On result code 1 it returns to LoginActivity
 * with the phone and password. Any other outcome shows a message and clears cookies through the
 * application object. checkInput fills the phone, password and other string fields, and
 * registerRequest and registerSuccess read them afterwards, so checkInput must run first. A
 * loading dialog covers the request and is dismissed on success, on error or in the
 * network-instability callback.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;

import java.util.HashMap;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity implements NetworkInstable {

	private EditText edtPhone, edtInvitationCode, edtPassword, edtRePassword, edtUsername;
	private TextView tvCancel;
	private Button btnRegister;

	/**
	 * Copies of the inputs taken by checkInput; the request and the success hand-off read these,
	 * not the edit texts.
	 */
	private String phone, invitationCode, password, repassword, username;
	private UserHttpTask userHttpTask;
	/**
	 * Holds the result of a successful registration.
	 */
	private UserInfo user;

	private LoadingDialog loadingDialog;
	/**
	 * Tag for the register request, also used to cancel it in onDestroy.
	 */
	private static final String TAG_REGISTER = "register";

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_register_cancel_tv:
				startActivityWithFinish(RegisterActivity.this, LoginActivity.class);
				break;
			case R.id.activity_register_btn:
				register();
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
		return R.layout.activity_register;
	}

	@Override
	protected void initViews() {
		tvCancel = (TextView) findViewById(R.id.activity_register_cancel_tv);
		edtPhone = (EditText) findViewById(R.id.activity_register_phone_edt);
		edtInvitationCode = (EditText) findViewById(R.id.activity_register_invitation_edt);
		edtPassword = (EditText) findViewById(R.id.activity_register_password_edt);
		edtRePassword = (EditText) findViewById(R.id.activity_register_repasswd_edt);
		edtUsername = (EditText) findViewById(R.id.activity_register_username_edt);
		btnRegister = (Button) findViewById(R.id.activity_register_btn);

		tvCancel.setOnClickListener(onClickListener);
		btnRegister.setOnClickListener(onClickListener);

		// 进度对话框
		loadingDialog = new LoadingDialog(this, "正在注册，请稍后");
		// The user may dismiss the dialog with Back or by touching outside it.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A phone number passed in the extras under "phone" fills in the phone field.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				phone = bundle.getString("phone");
				edtPhone.setText(phone);
			}
		}
		// Registering this activity as NetworkInstable lets the task report a lost connection
		// through networkInstable.
		userHttpTask = new UserHttpTask(this);
		userHttpTask.setNetworkInstable(this);
	}

	/**
	 * 注册入口
	 */
	private final void register() {
		// Nothing is sent unless every check passes.
		if (checkInput()) {
			registerRequest();
		}
	}

	/**
	 * 发送注册请求
	 */
	private final void registerRequest() {
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(UrlConstants.Register.KEY_PHONE, phone);
		params.put(UrlConstants.Register.KEY_PASSWORD, password);
		params.put(UrlConstants.Register.KEY_REFERRAL_CODE, invitationCode);
		params.put(UrlConstants.Register.KEY_TRUE_NAME, username);
		userHttpTask.register(TAG_REGISTER, params, new HttpResponseListener<UserInfo>() {

			@Override
			public void onSuccess(UserInfo result) {
				loadingDialog.dismiss();
				if (result != null) {
					if (result.getResultCode() == 1) { // 注册成功
						user = result;
						registerSuccess();
					} else { // 注册失败
						// A null message falls back to a generic text. If the message mentions the
						// referral code, only that field is cleared; otherwise both password
						// fields are cleared.
						String errorMessage = result.getResultMessage() != null ? result.getResultMessage() : "注册异常";
						if (errorMessage.contains("推荐码")) { // 只需要提醒邀请码错误
							edtInvitationCode.setText(null);
						} else {
							edtPassword.setText(null);
							edtRePassword.setText(null);
						}
						showShortToast(result.getResultMessage() != null ? result.getResultMessage() : "注册异常");
						// 清除登录时的 cookies 信息
						XTechApplication.getApplication().removeAllCookie();
					}
				} else {
					// A null result is treated as a lost server connection.
					showShortToast(getString(R.string.disconnect_server));
					// 清除登录时的 cookies 信息
					XTechApplication.getApplication().removeAllCookie();
				}
			}

			@Override
			public void onError(Throwable error) {
				loadingDialog.dismiss();
				showShortToast(getString(R.string.disconnect_server));
				// 清除登录时的 cookies 信息
				XTechApplication.getApplication().removeAllCookie();
			}
		});
	}

	/**
	 * 注册成功后的处理过程
	 */
	private final void registerSuccess() {
		showShortToast("注册成功");
		Bundle bundle = new Bundle();
		// LoginActivity receives the new account under these keys, and this screen is finished.
		bundle.putBoolean("register_success", true);
		bundle.putString("register.phone", phone);
		bundle.putString("register.password", password);
		startActivityWithFinish(RegisterActivity.this, LoginActivity.class, bundle);
	}

	/**
	 * 输入框校验
	 */
	private final boolean checkInput() {
		// Checks run in order and stop at the first failure, which shows a single toast; res stays
		// false unless all pass. Example: phone filled and name "  " gives the real-name toast,
		// because the trimmed name is empty.
		boolean res = false;

		phone = edtPhone.getText().toString();
		invitationCode = edtInvitationCode.getText().toString();
		password = edtPassword.getText().toString();
		repassword = edtRePassword.getText().toString();
		username = edtUsername.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			showShortToast("请输入您的手机号");
		} else if (TextUtils.isEmpty(username) || username != null && username.trim().length() == 0) {
			showShortToast("请输入您的真实姓名");
		} else if (TextUtils.isEmpty(invitationCode)) {
			showShortToast("请输入邀请码");
		} else if (TextUtils.isEmpty(password)) {
			showShortToast("请输入密码");
		} else if (!TextUtils.isEmpty(password) && password.trim().length() < 6) {
			showShortToast("密码长度至少6位");
		} else if (TextUtils.isEmpty(repassword)) {
			showShortToast("请输入密码确认");
		} else if (!password.equals(repassword)) {
			showShortToast("两次输入的密码不一致");
			edtRePassword.setText(null);
		} else if (!Utils.isPhoneNumber(phone)) {
			showShortToast("请输入正确的手机号码");
		} else if ((!TextUtils.isEmpty(invitationCode)) && invitationCode.trim().length() == 0) {
			showShortToast("请输入正确的邀请人号码");
		} else {
			res = true;
		}

		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any register request still running, by its tag, when the screen goes away.
		userHttpTask.cancel(TAG_REGISTER);
	}

	@Override
	public void networkInstable() {
		// Same cleanup as a failed request: close the dialog, tell the user, and drop the cookies.
		loadingDialog.dismiss();
		showShortToast(getString(R.string.netword_is_not_connectted));
		// 清除登录时的 cookies 信息
		XTechApplication.getApplication().removeAllCookie();
	}
}
