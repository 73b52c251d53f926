package com.ixvitec.icare.app.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.widget.pulltorefresh.internal.LoadingLayout;

/**
 * Wraps the one view given in XML (a list, say): pulling it down while it shows its top brings a
 * loading header into sight, and letting go once the whole header shows calls onRefresh. The
 * header stays until setRefreshing(false).
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** The header follows the finger at half its speed. */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private View mTarget;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialX, mInitialY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		mHeader = new LoadingLayout(context);
		// The negative top padding puts the header just above the visible area.
		setPadding(0, -mHeaderHeight, 0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTarget = getChildAt(0);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Shows the header as refreshing, or puts it away when the refresh is over. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (refreshing) {
			mHeader.refreshing();
			scrollTo(0, -mHeaderHeight);
		} else {
			mHeader.reset();
			scrollTo(0, 0);
		}
	}

	private boolean isReadyForPull() {
		return mTarget != null && !mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulledDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mBeingDragged = false;
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (startDragIfPulledDown(event)) {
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
					if (-getScrollY() >= mHeaderHeight && mListener != null) {
						setRefreshing(true);
						mListener.onRefresh();
					} else {
						setRefreshing(false);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private boolean startDragIfPulledDown(MotionEvent event) {
		if (!mBeingDragged) {
			float dy = event.getY() - mInitialY;
			if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPull()) {
				mBeingDragged = true;
			}
		}
		return mBeingDragged;
	}
}
