/*
 * Adapts PullDownLayout to a listener: it tells the base layout when a pull may start and whether
 * a listener is set, forwards the base's refresh to that listener, and passes setRefreshing
 * straight to showRefreshing.
 */
package com.ixvitec.icare.app.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitec.icare.app.widget.pulltorefresh.internal.PullDownLayout;

/**
 * Wraps the one view given in XML (a list, say): pulling it down while it shows its top brings a
 * loading header into sight, and letting go once the whole header shows calls onRefresh. The
 * header stays until setRefreshing(false).
 */
public class PullToRefreshView extends PullDownLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Shows the header as refreshing, or puts it away when the refresh is over. */
	public void setRefreshing(boolean refreshing) {
		showRefreshing(refreshing);
	}

	/** The view from XML comes after the header. */
	@Override
	protected boolean isReadyForPullStart() {
		View target = getChildAt(1);
		// A pull starts only when the wrapped view is present and at its top, where
		// canScrollVertically(-1) is false; with no second child it never starts.
		return target != null && !target.canScrollVertically(-1);
	}

	@Override
	protected boolean hasRefreshListener() {
		return mListener != null;
	}

	@Override
	protected void onRefresh() {
		mListener.onRefresh();
	}
}
