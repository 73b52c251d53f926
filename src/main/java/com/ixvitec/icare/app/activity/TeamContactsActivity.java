/*
 * Hosts the IM group list. When the IM kit exists, it places a TribeFragment carrying the kit's
 * user context into the conversation_team container. The most recently created instance is kept in
 * a static field. Back and Home keys send the user to the launcher instead of closing the
 * activity.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.mobileim.YWIMKit;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.taobao.openimui.demo.TribeFragment;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;

/**
 * The type Team contacts activity.
 */
public class TeamContactsActivity extends FragmentActivity {
    /**
     * Set in initViews on every creation and never cleared here.
     */
    public static TeamContactsActivity instance = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        initViews();
    }

    /**
     * Init views.
     */
    protected void initViews() {
        instance = this;
        final YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
        // When the kit is null the container is left empty.
        if (mIMKit != null) {
            // IMKit可能尚未初始化，这里要判空
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putSerializable("user_context", mIMKit.getUserContext());

            TribeFragment tribeFragment = new TribeFragment();
            tribeFragment.setArguments(fragmentBundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes any fragment already in the container before adding the new one.
            ft.replace(R.id.conversation_team, tribeFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys start the home screen in a new task and return true, so the default back
        // handling, which would finish this activity, never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 返回桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // 开启新的任务栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
