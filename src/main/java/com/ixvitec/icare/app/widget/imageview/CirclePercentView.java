/*
 * Draws a progress ring with its percent label. The constructor sets up three paints, setPercent
 * stores the value and asks for a redraw, and onDraw lays the ring out from the view's current
 * size on every pass.
 */
package com.ixvitec.icare.app.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitec.icare.app.R;

/**
 * A circle filled clockwise from the top to the given percent, with the percent written in it.
 */
public class CirclePercentView extends View {

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mPercent;

	public CirclePercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 4 * getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(getResources().getColor(R.color.ring_track));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setColor(getResources().getColor(R.color.ring_arc));
		mTextPaint.setColor(getResources().getColor(R.color.ring_arc));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPercent(int percent) {
		mPercent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke is inset on each side, so the outer edge of the stroke stays inside the
		// view.
		float inset = mTrackPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(mOval, mTrackPaint);
		// Starts at -90 degrees, the top, with 3.6 degrees per percent, so 25 sweeps 90 degrees to
		// three o'clock.
		canvas.drawArc(mOval, -90, mPercent * 3.6f, false, mArcPaint);
		mTextPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// until the middle of the glyphs meets the middle of the view.
		float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		canvas.drawText(mPercent + "%", getWidth() / 2f, baseline, mTextPaint);
	}
}
