/*
 * Empty activity: setLayoutId returns 0, and the lifecycle hooks and the click handler do nothing.
 */
package com.ixvitec.icare.app.activity;

import android.view.View;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void beforeSetContentView() {
		
	}

	@Override
	protected int setLayoutId() {
		return 0;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
