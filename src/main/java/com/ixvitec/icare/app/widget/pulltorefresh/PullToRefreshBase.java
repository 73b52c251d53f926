package com.ixvitec.icare.app.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.widget.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical layout of a loading header above a refreshable view. The header sits above the top
 * edge; pulling the view down while it shows its start brings the header into sight, and letting
 * go once the whole header shows starts a refresh, which lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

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

	/** The header follows the finger at half its speed. */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private final T mRefreshableView;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialX, mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		mHeader = new LoadingLayout(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);
		// The negative top padding puts the header just above the visible area.
		setPadding(0, -mHeaderHeight, 0, 0);
	}

	/** Makes the view that is pulled; attrs are those this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Adds the refreshable view below the header, filling the rest of the height. */
	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/** Ends a refresh: the header goes back above the top edge. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.reset();
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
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
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. over an empty list.
				mInitialX = event.getX();
				mInitialY = event.getY();
				mBeingDragged = false;
				return isReadyForPullStart();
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
					if (-getScrollY() >= mHeaderHeight && mOnRefreshListener != null) {
						mRefreshing = true;
						mHeader.refreshing();
						scrollTo(0, -mHeaderHeight);
						mOnRefreshListener.onRefresh(this);
					} else {
						mHeader.reset();
						scrollTo(0, 0);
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
			if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
				mBeingDragged = true;
			}
		}
		return mBeingDragged;
	}
}
