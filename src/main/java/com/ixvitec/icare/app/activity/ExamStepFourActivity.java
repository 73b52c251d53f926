/*
 * An exam step screen whose BaseActivity hooks all do nothing and whose layout ID is 0.
 */
package com.ixvitec.icare.app.activity;

public class ExamStepFourActivity extends BaseActivity
{

	@Override
	protected void beforeSetContentView()
	{

	}

	@Override
	protected int setLayoutId()
	{
		return 0;
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	protected void initData()
	{

	}

}
