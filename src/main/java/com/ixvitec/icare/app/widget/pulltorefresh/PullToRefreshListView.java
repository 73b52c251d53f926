/*
 * Supplies a ListView as the refreshable view. Its inner subclass sends setEmptyView calls through
 * the wrapper, so the empty view ends up in the frame beside the list.
 */
package com.ixvitec.icare.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.ixvitec.icare.app.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * A ListView with pull-to-refresh. Attributes given in XML also reach the inner list, which has
 * the id android.R.id.list.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// The fixed id lets a ListFragment find the inner list.
		listView.setId(android.R.id.list);
		return listView;
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls ListView's own setEmptyView and skips the override above, which would
			// otherwise loop back here through the wrapper.
			super.setEmptyView(emptyView);
		}
	}
}
