/*
 * Swaps the ListFragment's default list for a pull-to-refresh view made by the subclass. This
 * happens in onCreateView, after the base has built its layout.
 */
package com.ixvitec.icare.app.widget.pulltorefresh.extras;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvitec.icare.app.widget.pulltorefresh.PullToRefreshBase;

/**
 * A ListFragment whose list is a pull-to-refresh list: the subclass makes it, and it takes the
 * place of the plain list. Its inner list keeps the id android.R.id.list, so the ListFragment's
 * adapter and empty text reach it.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView plainList = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) plainList.getParent();
		// Using the same index and layout params keeps the new view where the plain list was among
		// its siblings.
		int index = parent.indexOfChild(plainList);
		// Removed before the new view is added, so only one view with the list id remains in the
		// layout.
		parent.removeViewAt(index);
		parent.addView(onCreatePullToRefreshListView(inflater, savedInstanceState), index,
				plainList.getLayoutParams());
		return layout;
	}

	/** Makes the pull-to-refresh list that replaces the plain one. */
	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
