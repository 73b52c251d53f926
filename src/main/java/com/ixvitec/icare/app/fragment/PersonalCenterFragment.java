/*
 * Shows the signed-in user's profile and handles logout and links to the password, spread-link and
 * profile-edit screens. onCreateView binds the views. onActivityCreated then registers a local
 * broadcast receiver, builds the UserHttpTask, wires the click handlers and loads the profile. A
 * successful load is kept in userInfo, and its face, sex and name are copied into MainActivity's
 * cached user before the views are filled. Any local broadcast with UPDATE_ACTION reloads the
 * profile, and onDestroy unregisters the receiver.
 */
package com.ixvitec.icare.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.activity.ChangePasswordActivity;
import com.ixvitec.icare.app.activity.ConversationListActivity;
import com.ixvitec.icare.app.activity.FriendsActivity;
import com.ixvitec.icare.app.activity.LoginActivity;
import com.ixvitec.icare.app.activity.MainActivity;
import com.ixvitec.icare.app.activity.SpreadLinkActivity;
import com.ixvitec.icare.app.activity.TeamContactsActivity;
import com.ixvitec.icare.app.activity.UpdateInfoActivity;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.UserHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.util.UserPreferences;
import com.ixvitec.icare.app.widget.scrollview.PullScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * The pull-scroll turn callback is implemented but does nothing. A token-invalid report from the
 * HTTP task is handed to tokenInvalidAction with MainActivity's instance.
 */
public class PersonalCenterFragment extends BaseFragment implements PullScrollView.OnTurnListener,TokenInvalidListener {
	private PullScrollView pullScrollView;
	private ImageView ivHeader;
	private UserHttpTask userHttpTask;
	private ImageView avatar;
	private TextView tvUserName;
	private TextView tvSex;
	private TextView tvPhone;
	private TextView tvCard;
	private TextView tvIsCompany;
	private TextView tvLevel;
	private Button btnLogout;
	/**
	 * Holds the last server response that had data, and stays null until the first load succeeds.
	 * The spread-link click reads it inside a try, so a click before that does nothing.
	 */
	private UserInfo userInfo;
	private RelativeLayout layoutChangePwd;
	private RelativeLayout layoutSpread;
	private DataReceiver dataReceiver;
	/**
	 * Broadcast action the receiver answers by reloading the profile from the server.
	 */
	public static final String UPDATE_ACTION = "user.update";
	private LocalBroadcastManager localBroadcastManager;
	private RelativeLayout layoutUpdateInfo;

	/**
	 * Registered with the activity's LocalBroadcastManager, so only broadcasts sent in this
	 * process reach it. The matching unregister is in onDestroy.
	 */
	private final void initReceiver() {
		dataReceiver = new DataReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_ACTION);
		localBroadcastManager.registerReceiver(dataReceiver, intentFilter);
	}

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only UPDATE_ACTION, so every delivery here reloads the profile.
			if (intent.getAction().equals(UPDATE_ACTION)) {
				getUserInfo();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Everything below needs the views from onCreateView. getUserInfo runs last because it
		// needs userHttpTask.
		initReceiver();
		userHttpTask = new UserHttpTask(getActivity());
		// A rejected token on this task calls back into tokenInvalid below.
		userHttpTask.setTokenInvalidListener(this);
		pullScrollView.setHeader(ivHeader);
		pullScrollView.setOnTurnListener(this);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored login goes, so the next start ends on the login screen.
				UserPreferences.clear(getActivity());
				//该函数可以获得当前登录用户的IMKit
				YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
				if(mIMKit == null){
					// Without a kit the IM screens were never made: their static instances may be null.
					if (TeamContactsActivity.instance != null) TeamContactsActivity.instance.finish();
					if (ConversationListActivity.instance != null) ConversationListActivity.instance.finish();
					if (FriendsActivity.instance != null) FriendsActivity.instance.finish();
					// The login screen is started before the host is finished, so the task is
					// never left without a screen.
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else {
					//获取当前的登录服务
					IYWLoginService mLoginService = mIMKit.getLoginService();
					// The IM logout completes asynchronously, and both outcomes end on
					// LoginActivity. Only success also marks auto-login as disconnected, closes
					// the IM screens and exits the service.
					mLoginService.logout(new IWxCallback() {
						//退出成功时回调
						@Override
						public void onSuccess(Object... result) {
							Toast.makeText(XTechApplication.getContext(), "退出成功", Toast.LENGTH_SHORT).show();
							LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.disconnect);
							TeamContactsActivity.instance.finish();
							ConversationListActivity.instance.finish();
							FriendsActivity.instance.finish();
							getActivity().finish();
							ServiceChooseHelper.exitService(getActivity());
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							getActivity().startActivity(intent);
						}
						//进度回调
						@Override
						public void onProgress(int progress) {
						}
						//失败回调
						@Override
						public void onError(int code, String info) {
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							getActivity().startActivity(intent);
							getActivity().finish();
						}
					});
				}
			}
		});
		layoutChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// The id comes from MainActivity's cached user, while the name and phone come from the
		// last server response. Any exception, such as no cached user or no response yet, is
		// swallowed, so the click silently does nothing.
		layoutSpread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bundle data = new Bundle();
					data.putString("userId",String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
					data.putString("userName",userInfo.getData().getUserName());
					data.putString("userPhone",userInfo.getData().getM_tel());
					startActivityWithoutFinish(getActivity(), SpreadLinkActivity.class, data);
				}catch (Exception e)
				{

				}
			}
		});

		layoutUpdateInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile editor gets the cached user data as a Serializable. An exception
				// here, for example with no cached user, is treated like an invalid token.
				try {
					Bundle data = new Bundle();
					data.putSerializable("userInfo",MainActivity.getUserInfo().getData());
					startActivityWithoutFinish(getActivity(), UpdateInfoActivity.class, data);
				}catch (Exception e)
				{
					tokenInvalidAction(MainActivity.instance);
				}
			}
		});

		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same action and fallback as the profile-edit row, so tapping the avatar also
				// opens the editor.
				try {
					Bundle data = new Bundle();
					data.putSerializable("userInfo",MainActivity.getUserInfo().getData());
					startActivityWithoutFinish(getActivity(), UpdateInfoActivity.class, data);
				}catch (Exception e)
				{
					tokenInvalidAction(MainActivity.instance);
				}

			}
		});
		// First load. Later reloads come only from UPDATE_ACTION broadcasts.
		getUserInfo();
	}

	/**
	 * Builds the token and user-id parameters and sends the request under the tag "getUserInfo".
	 * Failures, a null response and a response with no data all leave the screen and the cache
	 * unchanged.
	 */
	private void getUserInfo() {
		HashMap<String, String> params = new HashMap<>();
		// The token and id come from MainActivity's cached user. With none there is nothing to load:
		// the home tab sends the user to log in.
		if (MainActivity.getUserInfo() == null) {
			return;
		}
		params.put(UrlConstants.PersonalCenter.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
		params.put(UrlConstants.PersonalCenter.KEY_USER_ID, String.valueOf(MainActivity.getUserInfo().getData().getUserID()));
		userHttpTask.getUserInfo("getUserInfo", params, new HttpResponseListener<UserInfo>() {
			@Override
			public void onSuccess(UserInfo response) {
				if (response != null && response.getData() != null) {
					userInfo = response;
					// Only face, sex and user name are copied into the cached user, so other
					// screens reading MainActivity's user see them. The other fields are shown
					// here but not cached.
					MainActivity.getUserInfo().getData().setM_face(userInfo.getData().getM_face());
					MainActivity.getUserInfo().getData().setM_Sex(userInfo.getData().getM_Sex());
					MainActivity.getUserInfo().getData().setUserName(userInfo.getData().getUserName());
					updateUI(response);
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	/**
	 * Maps raw fields to display text. M_Sex "1" shows 男 and any other value, e.g. "2", shows 女;
	 * M_isCompany "1" shows 否 and anything else 是; a null M_card or M_LeveName gets a default
	 * label. A user name or phone of "10000000000" is masked. If a field compared with equals is
	 * null, the outer catch stops the rest. For example, a null M_Sex leaves card and name set but
	 * sex, phone, company, level and avatar unchanged.
	 */
	private void updateUI(UserInfo userInfo) {
		try {
			tvCard.setText(userInfo.getData().getM_card() == null ? "暂无" : userInfo.getData().getM_card());
			tvUserName.setText(userInfo.getData().getUserName().equals("10000000000") ? "演示账号" : userInfo.getData().getUserName());
			tvSex.setText(userInfo.getData().getM_Sex().equals("1") ? "男" : "女");
			tvPhone.setText(userInfo.getData().getM_tel().equals("10000000000") ? "***********" : userInfo.getData().getM_tel());
			tvIsCompany.setText(userInfo.getData().getM_isCompany().equals("1") ? "否" : "是");
			tvLevel.setText(userInfo.getData().getM_LeveName() == null ? "一级会员" : userInfo.getData().getM_LeveName());
			try {
				// Change password is hidden for the "10000000000" user name and shown again for
				// any other. The inner try keeps a failure here from skipping the avatar load.
				if (userInfo.getData().getUserName().equals("10000000000")) {
					layoutChangePwd.setVisibility(View.GONE);
				} else {
					layoutChangePwd.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

			}
			// A null face URL is passed as an empty string, and the loader's display options
			// decide what is shown then.
			ImageLoader.getInstance().displayImage(userInfo.getData().getM_face() != null ? userInfo.getData().getM_face() : "", avatar, XTechApplication.getApplication().getDisplayImageOptions());
		} catch (Exception e) {

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not taken from the container.
		View view = inflater.inflate(R.layout.fragment_personal_center,null);
		pullScrollView = (PullScrollView) view.findViewById(R.id.fragment_personal_center_scroll_view);
		ivHeader = (ImageView) view.findViewById(R.id.fragment_personal_center_header_bg);
		avatar = (ImageView) view.findViewById(R.id.fragment_personal_center_avatar_iv);
		layoutSpread= (RelativeLayout) view.findViewById(R.id.fragment_personal_center_spread_layout);
		tvUserName = (TextView) view.findViewById(R.id.fragment_personal_center_nickname_tv);
		tvSex = (TextView) view.findViewById(R.id.fragment_personal_center_sex_tv);
		tvPhone = (TextView) view.findViewById(R.id.fragment_personal_center_phone_tv);
		tvCard = (TextView) view.findViewById(R.id.fragment_personal_center_mcard_tv);
		tvIsCompany = (TextView) view.findViewById(R.id.fragment_personal_center_is_company_tv);
		tvLevel = (TextView) view.findViewById(R.id.fragment_personal_center_member_tv);
		btnLogout = (Button) view.findViewById(R.id.fragment_personal_center_logout_btn);
		layoutChangePwd = (RelativeLayout) view.findViewById(R.id.fragment_personal_center_change_passed_layout);
        layoutUpdateInfo= (RelativeLayout) view.findViewById(R.id.fragment_personal_center_update_layout);
		return view;
	}

	@Override
	public void onTurn() {

	}

	@Override
	public void tokenInvalid() {
		tokenInvalidAction(MainActivity.instance);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReceiver, called from onActivityCreated.
		localBroadcastManager.unregisterReceiver(dataReceiver);
	}
}
