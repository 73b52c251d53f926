/*
 * Drives the real login screen: fills the phone and password fields, taps the login button and
 * waits, through AppRun, for the activity the screen starts.
 */
package com.ixvitec.icare.app.testing;

import android.content.Intent;
import android.widget.EditText;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.LoginActivity;

import org.robolectric.Robolectric;

/** Logs in through LoginActivity (backend stand-in running) and hands back the intent it opens MainActivity with. */
public final class SignIn {

	private SignIn() {
	}

	public static Intent mainIntent(String phone, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and the
		// button click is handled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_phone_edt)).setText(phone);
		((EditText) login.findViewById(R.id.activity_login_password_edt)).setText(password);
		login.findViewById(R.id.activity_login_btn).performClick();
		return AppRun.nextStarted(login);
	}
}
