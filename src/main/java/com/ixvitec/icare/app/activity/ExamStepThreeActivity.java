/*
 * Hosts VisionTestFragment for the vision check and hands it the exam and a need-report flag read
 * from the intent extras. initViews adds the fragment and initData then calls its setters, so
 * initViews must run first. Both the home button and the back key are passed to the fragment's
 * onBackPressed, which decides how to leave.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.fragment.VisionTestFragment;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;

public class ExamStepThreeActivity extends BaseActivity {

	private VisionTestFragment visionTestFragment;
	private Exam exam;
	private boolean needReport = false;

	@Override
	protected void beforeSetContentView() {
		
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("视力检测");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_vision_test1;
	}

	@Override
	protected void initViews() {
		initActionBar();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		visionTestFragment = new VisionTestFragment();
		transaction.add(R.id.fragment, visionTestFragment);
		// commit() only schedules the transaction, but the setters in initData work on the
		// instance held in visionTestFragment.
		transaction.commit();
	}

	@Override
	protected void initData() {
		try {
			Intent intent = getIntent();
			Bundle data = intent.getExtras();
			exam = (Exam) data.getSerializable("exam");
			// A missing "need.report" key yields false; any exception, such as missing extras, is
			// swallowed and the setters below are skipped.
			needReport = data.getBoolean("need.report");
			visionTestFragment.setNeedReport(needReport);
			visionTestFragment.setExam(exam);
		} catch (Exception e) {}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			visionTestFragment.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			visionTestFragment.onBackPressed();
			// The key is consumed here, so this activity never finishes by itself on back.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
