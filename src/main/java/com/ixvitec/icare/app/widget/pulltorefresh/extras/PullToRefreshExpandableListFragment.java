/*
 * Plugs a PullToRefreshExpandableListView into PullToRefreshBaseListFragment: the hook builds the
 * view from the host activity and leaves the inflater and saved state unused.
 */
package com.ixvitec.icare.app.widget.pulltorefresh.extras;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	/**
	 * Default Constructor
	 */
	public PullToRefreshExpandableListFragment() {
		super();
	}

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}

}
