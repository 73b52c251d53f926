/*
 * Makes the grid measure to the full height of its content by replacing only the height spec; the
 * width spec passes through unchanged.
 */
package com.ixvitec.icare.app.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside a list or a scroll view, which scroll it as
 * a whole.
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The shift by two keeps the size clear of the two mode bits at the top of a measure spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a measure spec holds, offered as an upper bound: the grid takes the
		// height of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
