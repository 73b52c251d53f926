/*
 * Drives the Team tab on a real MainActivity. enterMain logs in through UserHttpTask, then through
 * LoginSampleHelper to the IM kit, waits for the IM success callback, and builds MainActivity with
 * the user as its userinfo extra. teamTab then switches the tab host to tab 3 and runs a second of
 * looper time. Static YWSDK calls seed tribes, contacts and messages or push kick-offs. The tests
 * read the pages through the static instance fields of ConversationListActivity,
 * TeamContactsActivity and FriendsActivity.
 */
package com.ixvitec.icare.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.YWLoginState;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.ConversationListActivity;
import com.ixvitec.icare.app.activity.FriendsActivity;
import com.ixvitec.icare.app.activity.LoginActivity;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.activity.SplashActivity;
import com.ixvitec.icare.app.activity.TeamContactsActivity;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.taobao.openimui.sample.NotificationInitSampleHelper;
import com.ixvitec.icare.app.testing.AppRun;
import com.ixvitec.icare.app.testing.SignIn;
import com.ixvitec.icare.app.util.MD5Util;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.testing.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

/** The Team tab's jobs, from the main screen a logged-in user reaches, over the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
	private static final String PHONE = "13800000000";
	private static final String PASSWORD = "123456";

	@ClassRule
	public static final Backend BACKEND = new Backend();

	@Before
	public void resetIm() {
		// Runs before every test, because YWSDK's state is held in static calls shared across
		// tests.
		YWSDK.reset();
	}

	@Test
	public void teamTabShowsItsThreePagesUnderTheIndicator() throws Exception {
		MainActivity main = teamTab(enterMain().get());
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_team_viewpager);
		// The indicator's first child holds one view per tab, so child 2 is the third page's tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_team_indicator)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// titles joins the tab texts with single spaces, so all three titles are compared as one
		// string.
		assertEquals("会话 推广 好友", titles(tabs));
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
	}

	@Test
	public void aMessageShowsInConversationsAndItsUnreadCountOnTheBadge() throws Exception {
		teamTab(enterMain().get());
		YWSDK.deliverMessage(PHONE, "13900000001", "你好");
		// after the friend-request conversation TeamFragment adds
		ListView list = AppRun.until("the conversation row", () -> {
			ListView l = list(ConversationListActivity.instance, R.id.conversation_list);
			return l.getCount() == 2 ? l : null;
		});
		assertEquals("13900000001: 你好 (1)", list.getItemAtPosition(1));
		// One unread message gives a badge count of 1.
		assertEquals(1, LoginSampleHelper.getInstance().getIMKit().getShortcutBadger());
	}

	@Test
	public void tribesAreListedAndAnInvitationIsKept() throws Exception {
		YWSDK.addTribe(PHONE, 7, "晨跑群");
		teamTab(enterMain().get());
		assertEquals("晨跑群", list(TeamContactsActivity.instance, R.id.conversation_team).getItemAtPosition(0));
		YWSDK.inviteToTribe(PHONE, 8, "健步群", "13900000001", "老李");
		// Takes the key of the first stored invitation map, which is the invited tribe.
		YWTribe invited = LoginSampleHelper.getInstance().getTribeInviteMessages().get(0).keySet().iterator().next();
		assertEquals("健步群", invited.getTribeName());
	}

	@Test
	public void friendsPageListsTheContacts() throws Exception {
		YWSDK.addContact(PHONE, "13900000001", "老李");
		teamTab(enterMain().get());
		assertEquals("老李 (13900000001)", list(FriendsActivity.instance, R.id.conversation_friends).getItemAtPosition(0));
	}

	@Test
	public void beingKickedOffSendsTheUserToLoginEachTime() throws Exception {
		ActivityController<MainActivity> first = enterMain();
		MainActivity main = teamTab(first.get());
		// The kick-off's start is read from the application's shadow rather than the activity's,
		// through startedByApp, which waits until one appears.
		YWSDK.kickOff(PHONE);
		assertEquals(LoginActivity.class.getName(), startedByApp().getComponent().getClassName());
		assertEquals("被踢下线", AppRun.latestToast());
		assertTrue(main.isFinishing());
		// the closed main screen closes its pages and hears no later invitation or kick-off
		first.pause().stop().destroy();
		assertTrue(ConversationListActivity.instance.isDestroyed());
		teamTab(enterMain().get());
		YWSDK.inviteToTribe(PHONE, 8, "健步群", "13900000001", "老李");
		// A count of 1 means only the new main screen recorded the invitation; the destroyed one
		// added nothing.
		assertEquals(1, LoginSampleHelper.getInstance().getTribeInviteMessages().size());
		YWSDK.kickOff(PHONE);
		assertEquals(LoginActivity.class.getName(), startedByApp().getComponent().getClassName());
	}

	@Test
	public void logOutEndsTheImSessionAndClosesTheTeamScreens() throws Exception {
		MainActivity main = teamTab(enterMain().get());
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.findViewById(R.id.fragment_personal_center_logout_btn).performClick();
		Intent next = AppRun.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(YWLoginState.idle, LoginSampleHelper.getInstance().getIMKit().getLoginService().getLoginState());
		assertTrue(ConversationListActivity.instance.isFinishing() && TeamContactsActivity.instance.isFinishing()
				&& FriendsActivity.instance.isFinishing() && main.isFinishing());
		// the IM service has ended: a message no longer reaches the badge
		YWSDK.deliverMessage(PHONE, "13900000001", "你好");
		// Idling the main looper lets anything posted by the delivery run before the badge is
		// read, which must still be 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, LoginSampleHelper.getInstance().getIMKit().getShortcutBadger());
	}

	@Test
	public void aRefusedImLoginStillEntersTheMainScreen() throws Exception {
		// refuse makes the IM login for this phone fail, while the backend login still succeeds
		// through logIn.
		YWSDK.refuse(PHONE);
		UserPreferences.setUsername(RuntimeEnvironment.getApplication(), PHONE);
		UserPreferences.setUserPassword(RuntimeEnvironment.getApplication(), PASSWORD);
		// Username, password and user are stored as a saved login, so after the 2.2 s wait the
		// splash screen goes to MainActivity instead of LoginActivity.
		UserPreferences.setUser(RuntimeEnvironment.getApplication(), logIn());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(splash).getComponent().getClassName());

		// Even with the IM login state at fail, SignIn.mainIntent must give a MainActivity intent
		// that carries the userinfo extra.
		Intent next = SignIn.mainIntent(PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(YWLoginState.fail, LoginSampleHelper.getInstance().getIMKit().getLoginService().getLoginState());
		assertFalse(next.getSerializableExtra("userinfo") == null);
	}

	/** Logs in to the backend, then to IM through LoginSampleHelper as SplashActivity does, and opens the main screen. */
	private ActivityController<MainActivity> enterMain() throws Exception {
		UserInfo user = logIn();
		LoginSampleHelper helper = LoginSampleHelper.getInstance();
		helper.initIMKit(PHONE, LoginSampleHelper.APP_KEY);
		NotificationInitSampleHelper.init();
		// A one-element array lets the anonymous callback set a flag the method can poll. onError
		// leaves it false, so a failed IM login never meets the wait below.
		final boolean[] done = {false};
		helper.login_Sample(PHONE, MD5Util.md5(PASSWORD), LoginSampleHelper.APP_KEY, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				done[0] = true;
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
			}
		});
		AppRun.until("the IM login", () -> done[0]);
		// The user reaches MainActivity as the serializable userinfo extra, the same key
		// SignIn.mainIntent's intent is checked for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userinfo", user);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	private static MainActivity teamTab(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	private static UserInfo logIn() throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("UserName", PHONE);
		params.put("UserPass", PASSWORD);
		// The listener runs later, so the result goes through a one-element array, and
		// AppRun.until returns it once it is non-null.
		final UserInfo[] user = {null};
		new UserHttpTask(RuntimeEnvironment.getApplication()).login("login", params, new HttpResponseListener<UserInfo>() {
			@Override
			public void onSuccess(UserInfo result) {
				user[0] = result;
			}

			@Override
			public void onError(Throwable error) {
			}
		});
		return AppRun.until("the backend login", () -> user[0]);
	}

	private static Intent startedByApp() throws Exception {
		// Polls the application shadow, not an activity's, and returns the first started intent
		// found there.
		return AppRun.until("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static ListView list(Activity page, int container) {
		// Each page's container holds its ListView as its first child.
		return (ListView) ((ViewGroup) page.findViewById(container)).getChildAt(0);
	}

	private static String titles(ViewGroup tabs) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// A space goes before every title but the first, so three tabs give "a b c".
			s.append(i > 0 ? " " : "").append(((TextView) tabs.getChildAt(i)).getText());
		}
		return s.toString();
	}
}
