/*
 * Turns an arc round a ring with a ValueAnimator. startAnim builds an endless linear animator from
 * 0 to 360 degrees whose updates store the angle and redraw. onDraw draws a quarter-circle arc
 * rotated by that angle from the top. setSpeed changes the period of a running animator without a
 * jump, and the animator is cancelled when the view leaves its window.
 */
package com.ixvitec.icare.app.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixvitec.icare.app.R;

/**
 * A ring with an arc that turns round it once per beat: setSpeed gives the beats per minute
 * (60 until set), startAnim sets it turning.
 */
public class RingView extends View {

	private static final int ARC_SWEEP = 90;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mSpeed = 60;
	private float mAngle;
	private ValueAnimator mAnimator;

	public RingView(Context context) {
		super(context);
		float stroke = 6 * getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(getResources().getColor(R.color.ring_track));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(getResources().getColor(R.color.ring_arc));
	}

	public void startAnim() {
		// A second call replaces the running animator instead of adding another one.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 360f);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// One turn per beat: 60000 ms divided by the beats per minute, so 60 gives 1000 ms and 120
		// gives 500 ms.
		mAnimator.setDuration(60000L / mSpeed);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	/** Beats per minute: one turn per beat. */
	public void setSpeed(int speed) {
		mSpeed = speed;
		if (mAnimator != null && mAnimator.isRunning()) {
			// The fraction is set again after the new duration, so the arc keeps its angle and
			// only its speed changes.
			float fraction = mAnimator.getAnimatedFraction();
			mAnimator.setDuration(60000L / speed);
			mAnimator.setCurrentFraction(fraction);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mRingPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(mOval, mRingPaint);
		canvas.drawArc(mOval, mAngle - 90, ARC_SWEEP, false, mArcPaint);
	}
}
