/*
 * Serves a fixed list of ready-built views to a pager: a page's key is the view itself, added to
 * the container when shown and removed when dropped.
 */
package com.ixvitec.icare.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over ready-made views, each titled by the string at its index.
 */
public class NotLPagerAdapter extends PagerAdapter {

	/**
	 * Kept as passed in, not copied, so changes to the list change what the pager sees.
	 */
	private final ArrayList<View> mViews;
	/**
	 * Needs an entry for every view index, because getPageTitle reads it directly.
	 */
	private final String[] mTitles;

	public NotLPagerAdapter(ArrayList<View> views, String[] titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the page key, so comparing identities is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
