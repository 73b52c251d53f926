/*
 * Drives the account screens end to end under Robolectric. Each test builds activities itself,
 * follows the intents they start, types into their fields and clicks their buttons. It then checks
 * the next screen, the stored preferences or the latest toast. One backend serves the whole class,
 * so accounts made by one test stay registered, and each test that registers uses its own phone
 * number.
 */
package com.ixvitec.icare.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The account jobs through the real screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The demo account, which logs in with 123456; it also serves as the invitation code when
	 * registering.
	 */
	private static final String DEMO = "13800000000";

	@ClassRule
	public static final Backend BACKEND = new Backend();

	@Test
	public void logInThenTheNextStartLogsInByItself() throws Exception {
		Intent main = logIn(show(LoginActivity.class, null), DEMO, "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The login hands the user info on as the userinfo extra, and its phone must be the one
		// typed.
		assertEquals(DEMO, ((UserInfo) main.getSerializableExtra("userinfo")).getData().getM_tel());

		// A fresh splash screen going straight to the main screen shows that the login was stored.
		Intent next = AppRun.nextStarted(show(SplashActivity.class, null));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DEMO, ((UserInfo) next.getSerializableExtra("userinfo")).getData().getM_tel());
	}

	@Test
	public void registerReturnsToLogInWithTheAccountFilledIn() throws Exception {
		LoginActivity login = register("13700000001", "abc123");
		assertEquals("13700000001", text(login, R.id.activity_login_phone_edt));
		assertEquals("abc123", text(login, R.id.activity_login_password_edt));
	}

	@Test
	public void resetAForgottenPasswordAndLogInWithIt() throws Exception {
		final LoginActivity login = register("13700000002", "abc123");
		// The login screen stays alive here, because the reset screen later writes the new
		// password into its field.
		login.findViewById(R.id.activity_login_forget_pwd_tv).performClick();
		ResetPasswordActivity reset = show(ResetPasswordActivity.class, AppRun.nextStarted(login));
		type(reset, R.id.activity_reset_password_new_edt, "xyz789");
		type(reset, R.id.activity_reset_repassword_edt, "xyz789");
		reset.findViewById(R.id.activity_reset_password_btn).performClick();
		// The reset goes through the backend, so the test waits for the field to change rather
		// than checking at once.
		AppRun.until("the new password on the login screen", () -> "xyz789".equals(text(login, R.id.activity_login_password_edt)));
		assertTrue(reset.isFinishing());
		assertEquals(MainActivity.class.getName(), logIn(login, "13700000002", "xyz789").getComponent().getClassName());
	}

	@Test
	public void changePasswordFromTheProfileTab() throws Exception {
		LoginActivity login = register("13700000003", "abc123");
		MainActivity main = show(MainActivity.class, logIn(login, "13700000003", "abc123"));
		main.findViewById(R.id.fragment_personal_center_change_passed_layout).performClick();
		final ChangePasswordActivity change = show(ChangePasswordActivity.class, AppRun.nextStarted(main));
		type(change, R.id.activity_change_password_old_edt, "abc123");
		type(change, R.id.activity_change_password_new_edt, "def456");
		type(change, R.id.activity_change_repassword_edt, "def456");
		change.findViewById(R.id.activity_change_password_btn).performClick();
		// Finishing marks a completed change; only then is the stored password checked.
		AppRun.until("the change to finish", change::isFinishing);
		assertEquals("def456", UserPreferences.getUserPassword(change));
		assertEquals(MainActivity.class.getName(),
				logIn(show(LoginActivity.class, null), "13700000003", "def456").getComponent().getClassName());
	}

	@Test
	public void logOutWithNoIMSessionOpen() throws Exception {
		Intent intent = logIn(show(LoginActivity.class, null), DEMO, "123456");
		// Clearing the IM kit and the static screen instances makes logout run with no IM session
		// and none of those screens open.
		ReflectionHelpers.setField(LoginSampleHelper.getInstance(), "mIMKit", null);
		TeamContactsActivity.instance = null;
		ConversationListActivity.instance = null;
		FriendsActivity.instance = null;
		MainActivity main = show(MainActivity.class, intent);
		main.findViewById(R.id.fragment_personal_center_logout_btn).performClick();
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// the stored login went with it: the next start ends on the login screen
		Intent next = AppRun.nextStarted(show(SplashActivity.class, null));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void switchBetweenTheFiveTabs() throws Exception {
		MainActivity main = show(MainActivity.class, logIn(show(LoginActivity.class, null), DEMO, "123456"));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The order ends on tab 0, so the last step is also a real switch, back from tab 4.
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			tabs.setCurrentTab(tab);
			// Idling the main looper for a second lets the posted page change run before the pager
			// is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(tab, main.getViewPager().getCurrentItem());
		}
	}

	/** An empty field, a wrong password, a mismatched confirmation and no network each give their message. */
	@Test
	public void mistakesGiveTheirMessages() throws Exception {
		LoginActivity login = show(LoginActivity.class, null);
		login.findViewById(R.id.activity_login_btn).performClick();
		// The empty phone check gives its message at once, so no wait is needed.
		assertEquals("请输入您的手机号", AppRun.latestToast());
		type(login, R.id.activity_login_phone_edt, DEMO);
		type(login, R.id.activity_login_password_edt, "654321");
		login.findViewById(R.id.activity_login_btn).performClick();
		// The wrong password is rejected only after the backend answers, so this waits for the
		// message.
		AppRun.until("the wrong-password message", () -> "用户名或密码错误".equals(AppRun.latestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		RegisterActivity reg = show(RegisterActivity.class, null);
		fillRegister(reg, "13700000004", "abc123");
		type(reg, R.id.activity_register_repasswd_edt, "abc124");
		reg.findViewById(R.id.activity_register_btn).performClick();
		assertEquals("两次输入的密码不一致", AppRun.latestToast());
		// The mismatch also empties the confirmation field.
		assertEquals("", text(reg, R.id.activity_register_repasswd_edt));

		// offline, the register dialog goes away with the app's message
		shadowOf((ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the confirmation is typed again to pass the match check, so the
		// click reaches the network check.
		type(reg, R.id.activity_register_repasswd_edt, "abc123");
		reg.findViewById(R.id.activity_register_btn).performClick();
		assertEquals(reg.getString(R.string.netword_is_not_connectted), AppRun.latestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Registers through the login screen's link; returns the login screen it goes back to. */
	private static LoginActivity register(String phone, String password) throws Exception {
		LoginActivity first = show(LoginActivity.class, null);
		// The phone goes on the login screen and reaches the register screen from there, so
		// fillRegister leaves the phone field alone.
		type(first, R.id.activity_login_phone_edt, phone);
		first.findViewById(R.id.activity_login_register_tv).performClick();
		RegisterActivity reg = show(RegisterActivity.class, AppRun.nextStarted(first));
		fillRegister(reg, null, password);
		reg.findViewById(R.id.activity_register_btn).performClick();
		// The login screen is built from the intent that registration starts, which carries the
		// new account.
		return show(LoginActivity.class, AppRun.nextStarted(reg));
	}

	private static void fillRegister(RegisterActivity reg, String phone, String password) {
		// null leaves the phone field as the screen filled it.
		if (phone != null) {
			type(reg, R.id.activity_register_phone_edt, phone);
		}
		type(reg, R.id.activity_register_username_edt, "Lin");
		type(reg, R.id.activity_register_invitation_edt, DEMO);
		type(reg, R.id.activity_register_password_edt, password);
		type(reg, R.id.activity_register_repasswd_edt, password);
	}

	/** Logs in through the login screen; returns the screen it opens. */
	private static Intent logIn(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.activity_login_phone_edt, phone);
		type(login, R.id.activity_login_password_edt, password);
		login.findViewById(R.id.activity_login_btn).performClick();
		return AppRun.nextStarted(login);
	}

	/**
	 * setup takes each activity through create, start and resume before it is returned.
	 */
	private static <T extends Activity> T show(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Throws ClassCastException if the view with this id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
