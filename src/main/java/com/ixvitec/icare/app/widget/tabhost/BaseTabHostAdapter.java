/*
 * Ties three sequences by position, tab i, page i and fragment i, so tabs must be added with
 * buildTabSpec in the fragment list's order. Every change, from a tap or a swipe, ends in
 * onTabChanged, which moves the pager and notifies the listeners; a swipe gets there because
 * onPageSelected selects the matching tab. Both directions work only once this adapter is set as
 * the pager's page-change listener and the tab host's tab-change listener.
 */
package com.ixvitec.icare.app.widget.tabhost;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.ixvitec.icare.app.widget.tabhost.listener.IOnTabChangedListenerInActivity;
import com.ixvitec.icare.app.widget.tabhost.listener.IOnTabChangedListenerInFragment;

import java.util.List;

/**
 * Pages the tab fragments in the pager and keeps the pager and the tab host on the same position:
 * a swipe selects the tab, a tab selects the page. On each change it tells the activity (when it
 * implements IOnTabChangedListenerInActivity) and the newly shown fragment (when it implements
 * IOnTabChangedListenerInFragment).
 */
public class BaseTabHostAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
		TabHost.OnTabChangeListener {

	private final FragmentActivity mActivity;
	private final TabHost mTabHost;
	private final List<Fragment> mFragments;
	private final ViewPager mViewPager;

	public BaseTabHostAdapter(FragmentActivity activity, TabHost tabHost, List<Fragment> fragments,
			ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mTabHost = tabHost;
		mFragments = fragments;
		mViewPager = viewPager;
	}

	/** Adds a tab shown by indicator; its content is the pager, so the tab itself holds an empty view. */
	public void buildTabSpec(String tag, View indicator) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return new View(mActivity);
					}
				});
		mTabHost.addTab(spec);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for an item only when it holds no fragment for that position
		// yet; the list's own instance is handed out, never a new one.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index is used rather than tabId, which is why the list order must match the tab
		// order.
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		if (mActivity instanceof IOnTabChangedListenerInActivity) {
			((IOnTabChangedListenerInActivity) mActivity).onTabChanged(position);
		}
		Fragment fragment = mFragments.get(position);
		if (fragment instanceof IOnTabChangedListenerInFragment) {
			((IOnTabChangedListenerInFragment) fragment).onTabChanged();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab host calls onTabChanged, which tells the listeners.
		if (mTabHost.getCurrentTab() != position) {
			// Skipped when the tab is already current, as when this page change came from
			// onTabChanged itself.
			mTabHost.setCurrentTab(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
