/*
 * Changes the header's text and image for each pull state. PullDownLayout calls pullToRefresh and
 * releaseToRefresh as the pull crosses the header height, refreshing when a refresh starts and
 * reset when it ends. The three labels are read from resources and can be replaced through the
 * ILoadingLayout setters. A new label shows only at the next state change.
 */
package com.ixvitec.icare.app.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.widget.pulltorefresh.ILoadingLayout;

/**
 * The header shown while pulling: a label for the state (pull, release, refreshing), the last
 * update under it, and an image that turns over once a release would refresh.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.ptr_header, this);
		mImage = (ImageView) findViewById(R.id.ptr_header_image);
		mProgress = (ProgressBar) findViewById(R.id.ptr_header_progress);
		mLabel = (TextView) findViewById(R.id.ptr_header_text);
		mSubLabel = (TextView) findViewById(R.id.ptr_header_sub_text);
		mPullLabel = context.getString(R.string.ptr_pull_label);
		mReleaseLabel = context.getString(R.string.ptr_release_label);
		mRefreshingLabel = context.getString(R.string.ptr_refreshing_label);
		// Starts with the pull label and the spinner hidden; the image shows only if the inflated
		// layout gave it a drawable.
		reset();
	}

	public final void pullToRefresh() {
		mLabel.setText(mPullLabel);
		mImage.setRotation(0);
	}

	public final void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
		mImage.setRotation(180);
	}

	public final void refreshing() {
		mLabel.setText(mRefreshingLabel);
		// The spinner takes the image's place; reset swaps them back.
		mImage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public final void reset() {
		pullToRefresh();
		mProgress.setVisibility(View.GONE);
		// Hides the image when it has no drawable, so an empty image takes no space.
		mImage.setVisibility(mImage.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		// An empty or null label hides the line instead of leaving a blank row.
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mImage.setImageDrawable(imageDrawable);
		// During a refresh the spinner shows instead, so visibility is left alone here and reset
		// sets it later.
		if (mProgress.getVisibility() != View.VISIBLE) {
			mImage.setVisibility(imageDrawable != null ? View.VISIBLE : View.GONE);
		}
	}
}
