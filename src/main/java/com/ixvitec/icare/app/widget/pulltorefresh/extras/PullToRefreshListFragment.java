/*
 * Same pattern for a plain PullToRefreshListView: the view is built from getActivity(), so the
 * fragment must be attached when the hook runs.
 */
package com.ixvitec.icare.app.widget.pulltorefresh.extras;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshListView;

/**
 * 包含PullToRefreshListView控件的Fragment基类封装
 */
public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
