/*
 * Turns a pull at the top into header growth: onInterceptTouchEvent claims a downward drag at
 * scroll 0, onTouchEvent sets the header's layout height to its measured height plus the damped
 * pull and consumes those moves, and release animates it back and may call the turn listener.
 * Without setHeader the pull is still tracked but no view changes.
 */
package com.ixvitec.icare.app.widget.scrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixvitec.icare.app.R;

/**
 * A ScrollView whose header stretches when it is pulled down at the top and springs back on
 * release. A pull past the turn distance tells the OnTurnListener.
 */
public class PullScrollView extends ScrollView {

	public interface OnTurnListener {
		void onTurn();
	}

	/** The header stretches at half the finger's speed. */
	private static final float FRICTION = 2f;

	private final int mTouchSlop;
	private final int mTurnDistance;
	private View mHeader;
	private OnTurnListener mOnTurnListener;

	private float mDownY;
	private float mLastY;
	private boolean mPulling;
	private float mPullStartY;
	/**
	 * Header growth in pixels from the latest move, checked against mTurnDistance on release.
	 */
	private int mPull;
	/**
	 * Measured height the pull adds to, while mHeaderParamHeight keeps the layout value, which may
	 * be MATCH_PARENT or WRAP_CONTENT, to restore once the pull ends.
	 */
	private int mHeaderHeight;
	private int mHeaderParamHeight;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTurnDistance = getResources().getDimensionPixelSize(R.dimen.pull_scroll_turn_distance);
	}

	public void setHeader(View header) {
		mHeader = header;
	}

	public void setOnTurnListener(OnTurnListener listener) {
		mOnTurnListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			// A child may take the DOWN so that onTouchEvent never sees it; setting the last Y
			// here keeps the first move's delta right.
			mLastY = mDownY;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0
				&& event.getY() - mDownY > mTouchSlop) {
			// A pull down at the top is ours even when the content is too short to scroll.
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The pull counts from where the finger was when the top was reached.
				if (!mPulling && getScrollY() == 0 && event.getY() > mLastY) {
					startPull(mLastY);
				}
				mLastY = event.getY();
				if (mPulling) {
					// E.g. 100 px below the start gives a pull of 50 px.
					mPull = Math.round((event.getY() - mPullStartY) / FRICTION);
					if (mPull > 0) {
						setHeaderHeight(mHeaderHeight + mPull);
						// Consumed so the ScrollView doesn't scroll while the header stretches.
						return true;
					}
					// Pushed back above the start: the content scrolls again.
					mPulling = false;
					setHeaderHeight(mHeaderParamHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					springBack();
					// mPull is header growth, not finger travel: a turn distance of 80 px needs
					// 160 px of movement.
					if (mPull >= mTurnDistance && mOnTurnListener != null) {
						mOnTurnListener.onTurn();
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void startPull(float y) {
		mPulling = true;
		mPullStartY = y;
		mPull = 0;
		if (mHeader != null) {
			mHeaderHeight = mHeader.getHeight();
			mHeaderParamHeight = mHeader.getLayoutParams().height;
		}
	}

	private void setHeaderHeight(int height) {
		if (mHeader != null) {
			ViewGroup.LayoutParams params = mHeader.getLayoutParams();
			params.height = height;
			mHeader.setLayoutParams(params);
		}
	}

	private void springBack() {
		if (mHeader == null) {
			return;
		}
		// Animates in pixels from the pulled height down to the measured one; the layout value
		// goes back only on the last frame.
		ValueAnimator animator = ValueAnimator.ofInt(mHeader.getLayoutParams().height, mHeaderHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
				if (animation.getAnimatedFraction() == 1f) {
					// Back to the height the layout gave it.
					setHeaderHeight(mHeaderParamHeight);
				}
			}
		});
		animator.start();
	}
}
