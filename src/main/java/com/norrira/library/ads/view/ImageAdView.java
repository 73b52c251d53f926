/*
 * Shows an image-only ad: a white RelativeLayout holds a background image, the ad image stretched
 * over it and a small " 广告 " label in the top-right corner. Any tap on the root reports
 * onAdContentSelected, and there is no close control. applyVisibility puts the loader's bitmap
 * into the ad image, while applyBackgroundColor and applyImage restyle the background image below
 * it.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;

/**
 * 纯图片广告UI展示类
 */
public class ImageAdView extends AdView {

	private Context context;
	private ImageView background;
	private ImageView image;

	public ImageAdView(final Context context, NorriraModels.Adobj adobj) {
		super(context, adobj);
		this.context = context;
		setView(createLayout());
	}

	private View createLayout() {
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.WHITE);
		// The child views set no click handlers, so taps on them fall through to this handler.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentSelected(ImageAdView.this);
				}
			}
		});
		
		background = new ImageView(context);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		root.addView(background, backgroundParams);
		
		image = new ImageView(context);
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// FIT_XY stretches the bitmap over the whole view and ignores its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(image, imageParams);
		
		TextView adTxt = new TextView(context);
		adTxt.setText(" 广告 ");
		// The size is in dip, so it does not change with the user's font scale.
		adTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		adTxt.setTextColor(Color.WHITE);
		adTxt.setBackgroundColor(ColorUtils.getAccentColor());
		RelativeLayout.LayoutParams adTxtParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		adTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Because it is added last, the label is drawn above the ad image.
		root.addView(adTxt, adTxtParams);

		return root;
	}

	@Override
	protected void applyBackgroundColor(int color) {
		background.setBackgroundColor(color);
	}

	@Override
	protected void applyTextColors(int titleColor, int contentColor) {}

	@Override
	protected void applyImage(int resId, ScaleType scaleType) {
		// A resId of zero or less leaves the background image unchanged.
		if(resId > 0) {
			background.setImageResource(resId);
			background.setScaleType(scaleType);
		}
	}

	@Override
	protected void applyVisibility(boolean isShow) {
		// isShow is not read; the loader's current bitmap is shown on every call.
		image.setImageBitmap(getLoader().getBitmap());
	}

}
