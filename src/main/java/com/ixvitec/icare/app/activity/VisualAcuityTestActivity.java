/*
 * Tab screen for vision tests whose tab titles and fragments are matched by index. It sets no tab
 * icons. Both the Up button and Back finish the screen.
 */
package com.ixvitec.icare.app.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.fragment.ColorBlindnessTestFragment;
import com.ixvitec.icare.app.fragment.VisionTestFragment;
import com.ixvitec.icare.app.widget.tabhost.BaseTabActivity;
import com.ixvitec.icare.app.widget.tabhost.listener.IOnTabChangedListenerInActivity;

import java.util.ArrayList;
import java.util.List;

public class VisualAcuityTestActivity extends BaseTabActivity implements
		IOnTabChangedListenerInActivity {

	@Override
	protected void beforeSetContentView() {
		
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_vision_tabhost;
	}

	@Override
	protected void afterOnCreate() {
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("视力检测");
		actionBar.setDisplayHomeAsUpEnabled(true);
	
	}

	@Override
	protected String[] setTabHostTitles() {
		return new String[]{"视力检测", "色盲检测"};
	}

	@Override
	protected int[] setTabHostIcons() {
		return null;
	}

	@Override
	protected List<Fragment> setTabFragments() {
		// The order must match setTabHostTitles: vision first, then colour blindness.
		List<Fragment> fragments =  new ArrayList<Fragment> ();
		fragments.add(new VisionTestFragment());
		fragments.add(new ColorBlindnessTestFragment());
		return fragments;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes the screen, and the item is still passed on to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the event; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onTabChanged(int currentIndex) {
		
	}

}
