/*
 * Hosts the app's five main fragments as tabs and keeps the logged-in user in a static field,
 * which tabs and other screens read through getUserInfo. beforeSetContentView takes the user from
 * the userinfo extra or, failing that, from UserPreferences, before the tab fragments are built.
 * afterOnCreate keeps every page alive, turns off swiping, and listens for local broadcasts that
 * ask for the diet or video page. It also checks for updates and starts StepService.
 */
package com.ixvitec.icare.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.fragment.PersonalCenterFragment;
import com.ixvitec.icare.app.fragment.PhysicalExaminationFragment;
import com.ixvitec.icare.app.fragment.ReportFragment;
import com.ixvitec.icare.app.fragment.SolutionFragment;
import com.ixvitec.icare.app.fragment.TeamFragment;
import com.ixvitec.icare.app.service.StepService;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.util.update.UpdateManager;
import com.ixvitec.icare.app.widget.tabhost.BaseTabActivity;
import com.ixvitec.icare.app.widget.tabhost.listener.IOnTabChangedListenerInActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: five tabs (home, solutions, reports, team, profile) over one logged-in user.
 */
public class MainActivity extends BaseTabActivity implements IOnTabChangedListenerInActivity {

	/**
	 * Set on creation and cleared in onDestroy only if it still points to this instance, so
	 * destroying an older MainActivity does not wipe a newer one.
	 */
	public static MainActivity instance = null;

	/** The logged-in user that every tab reads. */
	private static UserInfo userInfo;

	public static final String ACTION_GO_DIET = "action.go.diet";
	public static final String ACTION_GO_VIDEO = "action.go.video";

	/**
	 * Index into the list from setTabFragments, where 1 is SolutionFragment.
	 */
	private static final int TAB_SOLUTION = 1;

	private LocalBroadcastManager localBroadcastManager;
	private DataReceiver dataReceiver;

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo user) {
		userInfo = user;
	}

	@Override
	protected void beforeSetContentView() {
		instance = this;
		// The user must be in place before the tabs' fragments attach: they read it at once.
		UserInfo user = null;
		Intent intent = getIntent();
		if (intent != null) {
			user = (UserInfo) intent.getSerializableExtra("userinfo");
		}
		// Falls back to the stored user when the intent carries none; any exception while reading
		// or casting it leaves the user null.
		if (user == null) {
			try {
				user = (UserInfo) UserPreferences.getUser(this);
			} catch (Exception e) {
				user = null;
			}
		}
		// May be null; readers such as NewsDetailActivity check for that before using it.
		setUserInfo(user);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected String[] setTabHostTitles() {
		return getResources().getStringArray(R.array.main_tabs);
	}

	@Override
	protected int[] setTabHostIcons() {
		return new int[]{R.drawable.tab_home, R.drawable.tab_solution, R.drawable.tab_report,
				R.drawable.tab_team, R.drawable.tab_me};
	}

	@Override
	protected List<Fragment> setTabFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new PhysicalExaminationFragment());
		fragments.add(new SolutionFragment());
		fragments.add(new ReportFragment());
		fragments.add(new TeamFragment());
		fragments.add(new PersonalCenterFragment());
		return fragments;
	}

	@Override
	protected void afterOnCreate() {
		// 保持所有标签页存活
		setOffScreenPageLimit(4);
		setTabSlidingEnable(false);

		dataReceiver = new DataReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GO_DIET);
		filter.addAction(ACTION_GO_VIDEO);
		localBroadcastManager.registerReceiver(dataReceiver, filter);

		// The update manager obtained here is released through destroy in onDestroy.
		UpdateManager.getInstance(this).checkUpdate();
		// Runs on every creation; for a service already running, Android does not start a second
		// one and only delivers another start command.
		startService(new Intent(this, StepService.class));
	}

	@Override
	public void onTabChanged(int position) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(dataReceiver);
		UpdateManager.getInstance(this).destroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * The home tiles ask for the diet or video page: show the Solution tab and pass the request on
	 * to its pager.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The tab is switched for every received action; only then is the matching request
			// rebroadcast for SolutionFragment.
			setCurrentTab(TAB_SOLUTION);
			if (ACTION_GO_DIET.equals(action)) {
				localBroadcastManager.sendBroadcast(new Intent(SolutionFragment.ACTION_GO_TO_DIET));
			} else if (ACTION_GO_VIDEO.equals(action)) {
				localBroadcastManager.sendBroadcast(new Intent(SolutionFragment.ACTION_GO_TO_VIDEO));
			}
		}
	}
}
