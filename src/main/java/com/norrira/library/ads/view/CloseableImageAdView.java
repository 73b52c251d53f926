/*
 * Shows an image-only ad in which every tap is handled as a close request. A white RelativeLayout
 * stacks a background image, the ad image stretched over it, a pill-shaped close label and an
 * invisible button over the label's corner. Both the root and the button report onAdContentClosed,
 * so this view never reports a selection. applyVisibility fills the ad image from the loader's
 * bitmap, and applyImage and applyBackgroundColor style the background image underneath.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.shape.ShapeTextView;

/**
 * 纯图片广告UI展示类（带关闭按钮）
 */
public class CloseableImageAdView extends AdView {

	private Context context;
	private ImageView background;
	private ImageView image;

	public CloseableImageAdView(final Context context, NorriraModels.Adobj adobj) {
		super(context, adobj);
		this.context = context;
		setView(createLayout());
	}

	private View createLayout() {
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.WHITE);
		// A tap anywhere on the ad, not just on the button, also reports a close.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentClosed(CloseableImageAdView.this);
				}
			}
		});
		
		// 50dp and 18dp are the label's width and height; the close button uses twice and three
		// times these.
		final int margin = DimensionUtils.dpToPx(context, 50);
		final int textHeight = DimensionUtils.dpToPx(context, 18);
		
		background = new ImageView(context);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		backgroundParams.setMargins(0, 0, 0, 0);
		root.addView(background, backgroundParams);
		
		image = new ImageView(context);
		// FIT_XY stretches the bitmap over the whole view and ignores its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		imageParams.setMargins(0, 0, 0, 0);
		root.addView(image, imageParams);
		
		ShapeTextView closeText = new ShapeTextView(context);
		closeText.getDelegate().setSolidColor(ColorUtils.getAccentColor());
		closeText.getDelegate().setPill(true);
		closeText.setText("关闭广告");
		closeText.setGravity(Gravity.CENTER);
		closeText.setTextSize(8);
		
		RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(margin, textHeight);
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The label sits 10dp in from the top and right edges.
		closeTextParams.setMargins(0, DimensionUtils.dpToPx(context, 10), DimensionUtils.dpToPx(context, 10), 0);
		root.addView(closeText, closeTextParams);
		
		Button close = new Button(context);
		close.setText(null);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentClosed(CloseableImageAdView.this);
				}
			}
		});
		// The button is 100dp by 54dp from the top-right corner. The label spans 10 to 60dp from
		// the right and 10 to 28dp from the top, so the button covers it fully and enlarges the
		// touch area. Because it is added last, it lies above the label.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(margin * 2, textHeight * 3);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		root.addView(close, closeParams);
		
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
