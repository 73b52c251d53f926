/*
 * Fills in the list-specific parts of the pull-to-refresh base. The constructor makes this view
 * the list's scroll listener. isReadyForPullStart allows a pull when the list is empty or can't
 * scroll further up. onScroll tracks whether the last row shows and how many rows the adapter
 * holds, so the last-item listener fires on arrival and on new rows. The list sits in a frame so
 * that setEmptyView can add the empty view beside it.
 */
package com.ixvitec.icare.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.ixvitec.icare.app.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh over a list: a pull may start while the first row shows at the top, and the
 * last-item listener hears when the last row comes into sight.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private int mLastRowCount;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after the base constructor has made the list; setting another scroll listener
		// on the list later stops the last-item callbacks.
		getRefreshableView().setOnScrollListener(this);
	}

	/** The list goes in a frame, so an empty view can take its place. */
	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Puts the empty view in the list's frame and hands it to the list, which shows it instead of
	 * itself while the adapter is empty.
	 */
	public final void setEmptyView(View emptyView) {
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			// Detached first, because a view can have only one parent.
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			((ViewGroup) getRefreshableView().getParent()).addView(emptyView,
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		// A list with no rows already shows its start.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		return !list.canScrollVertically(-1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end is reached when the list shows its last row (footers below it aside), scrolled or not;
		// told once per arrival, and again when its items (not headers or footers) change while it shows.
		int footers = view instanceof ListView ? ((ListView) view).getFooterViewsCount() : 0;
		// With 20 items, 2 footers and rows 10 to 17 shown (first 10, 8 visible), 10 + 8 = 18
		// reaches 20 - 2, so the end counts as visible.
		boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - footers;
		Adapter adapter = view.getAdapter();
		// Behind a wrapper adapter, which adds headers or footers, the wrapped adapter's count is
		// the item count, so adding a footer alone does not count as new rows.
		int rows = adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter().getCount()
				: totalItemCount;
		if (lastVisible && (!mLastItemVisible || rows != mLastRowCount) && mOnLastItemVisibleListener != null) {
			// Posted: the listener may add footers, which it must not do in the middle of a layout.
			post(new Runnable() {
				@Override
				public void run() {
					if (mOnLastItemVisibleListener != null) {
						mOnLastItemVisibleListener.onLastItemVisible();
					}
				}
			});
		}
		// Stored on every scroll so the next call can tell an arrival from staying at the end.
		mLastItemVisible = lastVisible;
		mLastRowCount = rows;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
