/*
 * Shows three activities, the pending, completed and health-locus report screens, as swipeable
 * pages with a tab indicator. A LocalActivityManager runs the activities, and their window decor
 * views become the ViewPager pages. The fragment forwards its own lifecycle to the manager: create
 * in onActivityCreated, then resume, pause and stop, and destroy in onDestroyView.
 */
package com.ixvitec.icare.app.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.CompletedReportActivity;
import com.ixvitec.icare.app.activity.HealthLocusActivity;
import com.ixvitec.icare.app.activity.PendingReportActivity;
import com.ixvitec.icare.app.adapter.NotLPagerAdapter;
import com.ixvitec.icare.app.widget.pageindicator.TabPageIndicator;
import com.ixvitec.icare.app.widget.pageindicator.ViewPagerIsEnableSliding;

import java.util.ArrayList;

public class ReportFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Used both as the tab titles and as the ids the hosted activities are started under, so its
	 * order must match the page order in initTabContent.
	 */
	private static final String[] CONTENT = new String[] { "待审报告", "已审报告","健康轨迹"};

	private TabPageIndicator indicator;
	private ViewPagerIsEnableSliding viewPager;

	private ArrayList<View> mlistview = new ArrayList<View>();

	private LocalActivityManager localActivityManager;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// true selects single mode, in which only one hosted activity is resumed at a time.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// Must run before any startActivity on the manager. A non-null savedInstanceState lets the
		// manager restore its activities' state.
		localActivityManager.dispatchCreate(savedInstanceState);

		initTabContent();
	}

	private void initTabContent() {
		// A rebuilt view starts from no pages.
		mlistview.clear();
		Intent tab1Intent = new Intent(getActivity(), PendingReportActivity.class);
		View tab1 = getView(CONTENT[0], tab1Intent);
		mlistview.add(tab1);

		Intent tab2Intent = new Intent(getActivity(), CompletedReportActivity.class);
		View tab2 = getView(CONTENT[1], tab2Intent);
		mlistview.add(tab2);

		Intent tab3Intent = new Intent(getActivity(), HealthLocusActivity.class);
		View tab3 = getView(CONTENT[2], tab3Intent);
		mlistview.add(tab3);
		// The pager needs its adapter before the indicator is attached, because the indicator
		// builds its tabs from it.
		viewPager.setAdapter(new NotLPagerAdapter(mlistview, CONTENT));
		viewPager.setCurrentItem(0);
		indicator.setViewPager(viewPager);
		// The page callbacks below are empty, so selecting a page has no extra effect.
		indicator.setOnPageChangeListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report,null);
		viewPager = (ViewPagerIsEnableSliding) view.findViewById(R.id.fragment_report_viewpager);
		indicator = (TabPageIndicator) view.findViewById(R.id.fragment_report_indicator);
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
		// The pause is forwarded only while attached. isFinishing tells the hosted activities
		// whether the host is finishing.
		if (isAdded()){

			localActivityManager.dispatchPause(getActivity().isFinishing());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the hosted activities along with the fragment.
		localActivityManager.dispatchStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pages go with this view (a new one starts its own), so they end as finishing: a page
		// that is not would finish this host too when it closes itself in onDestroy.
		localActivityManager.dispatchDestroy(true);
	}
}
