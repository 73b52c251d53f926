/*
 * Turns a vertical drag into a pull by scrolling the whole layout. onInterceptTouchEvent watches
 * touches headed for the content and takes them over once a drag goes down past the touch slop
 * while the content is at its start. onTouchEvent then scrolls by half the finger's travel and
 * switches the header between pull and release text. On release the scroll position decides
 * whether to refresh; showRefreshing keeps the header open, and mRefreshing blocks new pulls until
 * it is called with false.
 */
package com.ixvitec.icare.app.widget.pulltorefresh.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ixvitec.icare.app.R;

/**
 * The pull-down gesture shared by PullToRefreshBase and PullToRefreshView: a vertical layout whose
 * first child is a loading header sitting above the top edge. Pulling the content down while it
 * shows its start brings the header into sight, and letting go once the whole header shows starts
 * a refresh, which lasts until showRefreshing(false).
 */
public abstract class PullDownLayout extends LinearLayout {

	/** The header follows the finger at half its speed. */
	private static final float FRICTION = 2.0f;

	protected final LoadingLayout mHeader;
	/** False lets every touch through without a pull. */
	protected boolean mPullEnabled = true;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialX, mInitialY;

	protected PullDownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		mHeader = new LoadingLayout(context);
		// Added first, so it lies above the content that subclasses add later.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The negative top padding puts the header just above the visible area.
		setPadding(0, -mHeaderHeight, 0, 0);
	}

	/** True when the content shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when someone listens for refreshes; without one a pull only springs back. */
	protected abstract boolean hasRefreshListener();

	/** Tells the listener that a pull started a refresh. */
	protected abstract void onRefresh();

	protected final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header as refreshing, or puts it away when the refresh is over. */
	protected final void showRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (refreshing) {
			mHeader.refreshing();
			scrollTo(0, -mHeaderHeight);
		} else {
			mHeader.reset();
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, the header stays open and touches reach the content as usual.
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTracking(event);
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulledDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// Once this returns true, the content gets a cancel and the rest of the gesture comes to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. over an empty list.
				startTracking(event);
				// Claiming the down only when a pull may start lets the later moves reach this
				// view.
				return isReadyForPullStart();
			case MotionEvent.ACTION_MOVE:
				if (startDragIfPulledDown(event)) {
					// Half the downward travel: a 300 px drag scrolls 150 px. Moving above the
					// start point gives zero rather than an upward scroll.
					int pull = Math.round(Math.max(0f, event.getY() - mInitialY) / FRICTION);
					scrollTo(0, -pull);
					if (pull >= mHeaderHeight) {
						mHeader.releaseToRefresh();
					} else {
						mHeader.pullToRefresh();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					// The scroll is negative while pulled down, so -getScrollY() is the height of
					// header shown.
					boolean refresh = -getScrollY() >= mHeaderHeight && hasRefreshListener();
					showRefreshing(refresh);
					if (refresh) {
						onRefresh();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void startTracking(MotionEvent event) {
		mInitialX = event.getX();
		mInitialY = event.getY();
		mBeingDragged = false;
	}

	private boolean startDragIfPulledDown(MotionEvent event) {
		if (!mBeingDragged) {
			float dy = event.getY() - mInitialY;
			// The drag must go down by more than the slop and more down than sideways, so
			// horizontal swipes stay with the content.
			if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
				mBeingDragged = true;
			}
		}
		return mBeingDragged;
	}
}
