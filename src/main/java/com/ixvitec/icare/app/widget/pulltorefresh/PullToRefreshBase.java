/*
 * Adds the refreshable view and the refresh listener on top of PullDownLayout. The constructor
 * asks the subclass for the view and adds it below the header. setMode switches pulling on or off,
 * and the layout's abstract refresh hooks are answered from the stored listener. Callers end a
 * refresh with onRefreshComplete; until then no new pull can start.
 */
package com.ixvitec.icare.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitec.icare.app.widget.pulltorefresh.internal.PullDownLayout;

/**
 * A vertical layout of a loading header above a refreshable view. The header sits above the top
 * edge; pulling the view down while it shows its start brings the header into sight, and letting
 * go once the whole header shows starts a refresh, which lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends PullDownLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		/** No pull starts a refresh. */
		DISABLED,
		/** Pulling down from the start of the view starts a refresh. */
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called from the constructor, so a subclass's own field initializers have not run yet
		// when createRefreshableView and addRefreshableView execute.
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);
	}

	/** Makes the view that is pulled; attrs are those this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Adds the refreshable view below the header, filling the rest of the height. */
	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		// Only clears the flag; a refresh already under way keeps going.
		mPullEnabled = mode != Mode.DISABLED;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** Ends a refresh: the header goes back above the top edge. */
	public final void onRefreshComplete() {
		// Does nothing when no refresh runs, so a second call changes nothing.
		if (isRefreshing()) {
			showRefreshing(false);
		}
	}

	@Override
	protected boolean hasRefreshListener() {
		return mOnRefreshListener != null;
	}

	@Override
	protected void onRefresh() {
		// Reached only when hasRefreshListener was true on release.
		mOnRefreshListener.onRefresh(this);
	}
}
