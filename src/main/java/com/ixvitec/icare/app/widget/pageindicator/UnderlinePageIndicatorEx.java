/*
 * Draws a bar one page wide, placed at the pager's current page plus its scroll offset. Both
 * values come from the pager's page-change callbacks once setViewPager registers the view. The
 * fade is a small loop: an idle pager schedules the fade runnable, which lowers the paint's alpha
 * step by step and reposts itself until alpha reaches zero. Any scroll cancels the loop and
 * restores full alpha. Page events are passed on to an optional listener.
 */
package com.ixvitec.icare.app.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitec.icare.app.R;

/**
 * A line under the current page's tab, as wide as one tab (its width divided by the page count),
 * following the pager while it scrolls. With fades on, the line fades out once the pager rests
 * and comes back when it moves.
 */
public class UnderlinePageIndicatorEx extends View implements PageIndicator {

	private static final int FADE_DELAY = 300;
	private static final int FADE_STEP_TIME = 30;
	/**
	 * With alpha starting at 255, steps of 20 reach zero on the thirteenth run: a 300 ms wait,
	 * then twelve more runs 30 ms apart, 660 ms in all.
	 */
	private static final int FADE_STEP_ALPHA = 20;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPositionOffset;
	private boolean mFades = true;

	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			// Ends the loop if fades were turned off after this run was posted.
			if (!mFades) {
				return;
			}
			int alpha = Math.max(mPaint.getAlpha() - FADE_STEP_ALPHA, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_STEP_TIME);
			}
		}
	};

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.underline_indicator));
	}

	public void setFades(boolean fades) {
		if (fades != mFades) {
			mFades = fades;
			// Switching either way drops any fade in progress and restores full alpha. Turning
			// fades on then schedules a fade as if the pager had just come to rest.
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(255);
			if (fades) {
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter().getCount() == 0) {
			return;
		}
		// Each page gets an equal share of the inner width: 300 px over 3 pages is 100 px each, so
		// page 1 at offset 0.5 puts the bar's left edge 150 px past the left padding.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight())
				/ (float) mViewPager.getAdapter().getCount();
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pager reports the leftmost page shown and the fraction of it scrolled past, and
		// onDraw adds the two together.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(255);
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mPositionOffset == 0) {
			// Selected without a scroll, e.g. from a tab: jump there.
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && mFades) {
			postDelayed(mFadeRunnable, FADE_DELAY);
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
