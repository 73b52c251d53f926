/*
 * Shows the IM conversation list inside this screen by handing the current IM user context to a
 * ConversationListFragment. initViews reuses the IM kit that LoginSampleHelper already holds. If
 * there is none, it builds one from the stored username and the app key. It then places the
 * fragment in the conversation_list container.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.mobileim.YWIMKit;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.fragment.ConversationListFragment;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.util.UserPreferences;

/**
 * 会话列表: the "Conversations" page of the team tab, hosting the IM conversation list.
 */
public class ConversationListActivity extends BaseActivity
{
	/**
	 * Holds the most recently created instance; it is set in initViews and never cleared here.
	 */
	public static ConversationListActivity instance = null;

	@Override
	protected void beforeSetContentView()
	{

	}

	@Override
	protected int setLayoutId()
	{
		return R.layout.activity_conversation_list;
	}

	@Override
	protected void initViews()
	{
		// Overwritten by each new instance, so it refers to the latest one even after an older one
		// is destroyed.
		instance = this;

		LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();

		YWIMKit mIMKit = loginHelper.getIMKit();
		// The kit is absent when nothing earlier in this process built it; it is rebuilt from the
		// saved username, and any exception from that is ignored.
		if(mIMKit == null)
		{
			try
			{
				String userid = UserPreferences.getUsername(this);
				String appKey = LoginSampleHelper.APP_KEY;
				loginHelper.initIMKit(userid, appKey);
				mIMKit = loginHelper.getIMKit();
			}
			catch(Exception e)
			{
			}

		}

		Bundle bundle = new Bundle();
		// The user context goes to the fragment through its arguments, under the key user_context.
		bundle.putSerializable("user_context", mIMKit.getUserContext());

		// 创建会话列表页面
		ConversationListFragment conversationListFragment = new ConversationListFragment();
		conversationListFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// replace rather than add, so running initViews again leaves a single fragment in the
		// container.
		tx.replace(R.id.conversation_list, conversationListFragment);
		tx.commit();
	}

	@Override
	protected void initData()
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Like the other team pages, Back and Home go to the launcher and keep this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			Intent startMain = new Intent(Intent.ACTION_MAIN); // 回到桌面
			startMain.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK lets the launcher come up as its own task; returning true skips the default
			// key handling, so this activity is not finished.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
