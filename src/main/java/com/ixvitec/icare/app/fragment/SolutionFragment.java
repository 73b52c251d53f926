/*
 * Shows five activities, Diet, Video, Information, Community and Discovery, as tab pages in a
 * ViewPager, each run by a LocalActivityManager. Its lifecycle forwarding matches the report tabs:
 * create in onActivityCreated, then resume, pause and stop, and destroy in onDestroyView. A local
 * broadcast receiver, active from onActivityCreated until onDestroyView, jumps the pager to the
 * video or diet page on request.
 */
package com.ixvitec.icare.app.fragment;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.CommunityActivity;
import com.ixvitec.icare.app.activity.DietActivity;
import com.ixvitec.icare.app.activity.DiscoveryActivity;
import com.ixvitec.icare.app.activity.InformationActivity;
import com.ixvitec.icare.app.activity.VideoActivity;
import com.ixvitec.icare.app.adapter.NotLPagerAdapter;
import com.ixvitec.icare.app.widget.pageindicator.TabPageIndicator;
import com.ixvitec.icare.app.widget.pageindicator.ViewPagerIsEnableSliding;

import java.util.ArrayList;

public class SolutionFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Tab titles and activity ids. Their order fixes the page indices the receiver jumps to: diet
	 * 0, video 1.
	 */
	private static final String[] CONTENT = new String[] { "饮食", "视频","咨询","社区","发现"};
    /**
     * Broadcast action that selects the video page, index 1.
     */
    public static final String ACTION_GO_TO_VIDEO = "action.changed.video";
	private TabPageIndicator indicator;
	private ViewPagerIsEnableSliding viewPager;
    private DataReceiver dataReceiver;
	private ArrayList<View> mlistview = new ArrayList<View>();

	private LocalActivityManager localActivityManager;
	/**
	 * Broadcast action that selects the diet page, index 0.
	 */
	public static final String ACTION_GO_TO_DIET = "action.changed.diet";
	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered before the pages are built, through the activity's LocalBroadcastManager, so
		// only in-process broadcasts arrive.
		dataReceiver = new DataReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GO_TO_VIDEO);
		intentFilter.addAction(ACTION_GO_TO_DIET);
		localBroadcastManager.registerReceiver(dataReceiver, intentFilter);
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// Must run before initTabContent starts any hosted activity.
		localActivityManager.dispatchCreate(savedInstanceState);

		initTabContent();
	}

	private void initTabContent() {
		// A rebuilt view starts from no pages.
		mlistview.clear();
		Intent tab1Intent = new Intent(getActivity(), DietActivity.class);
		View tab1 = getView(CONTENT[0], tab1Intent);
		mlistview.add(tab1);

		Intent tab2Intent = new Intent(getActivity(), VideoActivity.class);
		View tab2 = getView(CONTENT[1], tab2Intent);
		mlistview.add(tab2);

		Intent tab3Intent = new Intent(getActivity(), InformationActivity.class);
		View tab3 = getView(CONTENT[2], tab3Intent);
		mlistview.add(tab3);

		Intent tab4Intent = new Intent(getActivity(), CommunityActivity.class);
		View tab4 = getView(CONTENT[3], tab4Intent);
		mlistview.add(tab4);

		Intent tab5Intent = new Intent(getActivity(), DiscoveryActivity.class);
		View tab5 = getView(CONTENT[4], tab5Intent);
		mlistview.add(tab5);

		// The adapter is set before the indicator is attached, because the indicator reads its
		// tabs from the pager.
		viewPager.setAdapter(new NotLPagerAdapter(mlistview, CONTENT));
		viewPager.setCurrentItem(0);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated against the container without attaching, so layout params come from the parent.
		View view = inflater.inflate(R.layout.fragment_solution,container,false);
		viewPager = (ViewPagerIsEnableSliding) view.findViewById(R.id.fragment_solution_viewpager);
		indicator = (TabPageIndicator) view.findViewById(R.id.fragment_solution_indicator);
		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@SuppressWarnings("unused")
	private View getView(String id, Intent intent) {
		// Starts, or brings back, the activity under id, which is its tab title, and returns its
		// decor view as a page.
		return localActivityManager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isAdded()){

			// Forwarded only while attached, passing whether the host activity is finishing.
			localActivityManager.dispatchPause(getActivity().isFinishing());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the hosted activities with the fragment.
		localActivityManager.dispatchStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered whether or not the fragment is still added: once removed it no longer is.
		localBroadcastManager.unregisterReceiver(dataReceiver);
		// The pages go with this view (a new one starts its own), so they end as finishing: a page
		// that is not would finish this host too when it closes itself in onDestroy.
		localActivityManager.dispatchDestroy(true);
	}

	/**
	 * The two checks are independent, and the indices are hard-coded, so reordering CONTENT or the
	 * pages means changing them here too.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_GO_TO_VIDEO))
			{
               viewPager.setCurrentItem(1);
			}
			if (intent.getAction().equals(ACTION_GO_TO_DIET))
			{
				viewPager.setCurrentItem(0);
			}
		}
	}
}
