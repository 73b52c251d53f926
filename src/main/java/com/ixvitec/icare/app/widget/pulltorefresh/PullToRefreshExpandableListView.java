/*
 * Supplies an ExpandableListView as the refreshable view. An inner subclass makes empty views set
 * on the list itself go through the wrapper's frame.
 */
package com.ixvitec.icare.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixvitec.icare.app.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * An ExpandableListView with pull-to-refresh; the inner list has the id android.R.id.list.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is null here, because only the Context constructor exists, so the list gets no XML
		// attributes.
		ExpandableListView listView = new InternalExpandableListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	private class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routes to the wrapper, which places the view in the frame and then calls
			// setEmptyViewInternal.
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
