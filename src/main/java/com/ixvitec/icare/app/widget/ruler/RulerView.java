/*
 * Holds the reading as an index i standing for min + i × step: setValue fixes the range and
 * decimals, a drag turns finger travel since ACTION_DOWN into whole steps, and onDraw lays ticks
 * out around the current index at the centre. The listener hears only changes of index. Until
 * setValue runs the step is 0 and nothing is drawn.
 */
package com.ixvitec.icare.app.widget.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvitec.icare.app.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A horizontal ruler read at its centre line. Dragging it moves the value by whole steps, kept
 * within min..max, and tells the listener of each new value. Values are rounded to the step's
 * decimals, so a step of 0.1 gives 36.5, never 36.499996.
 */
public class RulerView extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	/** Pixels between two steps. */
	private final float mGap;

	private float mMin, mStep;
	/**
	 * The highest valid index; indices run 0..mCount inclusive.
	 */
	private int mCount;
	private int mDecimals;
	private int mIndex;

	private float mDownX;
	private int mDownIndex;
	private OnValueChangeListener mListener;

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mGap = 8 * mDensity;
		mTickPaint.setColor(getResources().getColor(R.color.ruler_tick));
		mTickPaint.setStrokeWidth(mDensity);
		mTextPaint.setColor(getResources().getColor(R.color.ruler_tick));
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mPointerPaint.setColor(getResources().getColor(R.color.ruler_pointer));
		mPointerPaint.setStrokeWidth(2 * mDensity);
	}

	/** Shows value on a ruler from min to max in steps of step. */
	public void setValue(float value, float min, float max, float step) {
		mMin = min;
		mStep = step;
		// E.g. min 35, max 42, step 0.1 gives 70, so indices run 0 to 70.
		mCount = Math.round((max - min) / step);
		// Float.toString gives the short form, 0.1f as "0.1", so the scale is the step's shown
		// decimals: 0.1 gives 1, 1.0 gives 0, and 10 gives -1, which max lifts to 0.
		mDecimals = Math.max(0, new BigDecimal(Float.toString(step)).stripTrailingZeros().scale());
		mIndex = clamp(Math.round((value - min) / step));
		invalidate();
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(mCount, index));
	}

	private float valueAt(int index) {
		double scale = Math.pow(10, mDecimals);
		// Done in double, then rounded to mDecimals places: 35 + 15 × 0.1f is about 36.50000002,
		// ×10 rounds to 365, and /10 gives 36.5.
		return (float) (Math.round(((double) mMin + index * (double) mStep) * scale) / scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownIndex = mIndex;
				// A ruler inside a scrolling parent keeps the drag to itself.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging left brings higher values under the centre line.
				int index = clamp(mDownIndex - Math.round((event.getX() - mDownX) / mGap));
				if (index != mIndex) {
					mIndex = index;
					invalidate();
					if (mListener != null) {
						mListener.onValueChange(valueAt(index));
					}
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(Math.round(60 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStep <= 0) {
			return;
		}
		float centre = getWidth() / 2f;
		// Steps from the centre to each edge, plus one for a part-shown tick; the loop is then
		// clamped to 0..mCount.
		int reach = (int) (centre / mGap) + 1;
		float shortTick = getHeight() / 5f;
		canvas.drawLine(0, 0, getWidth(), 0, mTickPaint);
		for (int i = clamp(mIndex - reach); i <= clamp(mIndex + reach); i++) {
			float x = centre + (i - mIndex) * mGap;
			// Counts indices, not values, so long ticks and labels fall at min, min + 10 × step
			// and so on.
			if (i % 10 == 0) {
				canvas.drawLine(x, 0, x, shortTick * 2, mTickPaint);
				String label = String.format(Locale.US, "%." + mDecimals + "f", valueAt(i));
				canvas.drawText(label, x, shortTick * 2 - mTextPaint.ascent() + 2 * mDensity, mTextPaint);
			} else {
				canvas.drawLine(x, 0, x, i % 5 == 0 ? shortTick * 1.5f : shortTick, mTickPaint);
			}
		}
		canvas.drawLine(centre, 0, centre, shortTick * 2.5f, mPointerPaint);
	}
}
