/*
 * Shows an image-and-text ad. Over a background image, a vertical column splits the height 3:2
 * between a centred 45dp icon and a title with a subtitle. A " 广告 " label marks the top-right
 * corner. Any tap on the white root reports onAdContentSelected, and there is no close control.
 * applyVisibility fills the icon and both texts from the loader, applyTextColors colours the
 * texts, and applyBackgroundColor and applyImage restyle the background image.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;

/**
 * 图文广告UI展示类
 */
public class ImageTextAdView extends AdView {

	private Context context;
	private ImageView background;
	private ImageView icon;
	private TextView title;
	private TextView subtitle;

	public ImageTextAdView(final Context context, NorriraModels.Adobj adobj) {
		super(context, adobj);
		this.context = context;
		setView(createLayout());
	}

	private View createLayout() {
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.WHITE);
		// The child views set no click handlers, so taps on them reach this handler.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentSelected(ImageTextAdView.this);
				}
			}
		});

		background = new ImageView(context);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		root.addView(background, backgroundParams);

		LinearLayout backgroundLayout = new LinearLayout(context);
		backgroundLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(backgroundLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Both column children have zero height and weights 3 and 2, so the whole height is split
		// 3:2: a 250dp ad gives 150dp to the icon area and 100dp to the text.
		RelativeLayout logoLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0);
		logoLayoutParams.weight = 3;
		backgroundLayout.addView(logoLayout, logoLayoutParams);

		icon = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				DimensionUtils.dpToPx(context, 45),
				DimensionUtils.dpToPx(context, 45));
		// Passing RelativeLayout.TRUE turns the rule on, so the 45dp icon is centred in the upper area.
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		logoLayout.addView(icon, imageParams);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0);
		titleLayoutParams.weight = 2;
		backgroundLayout.addView(titleLayout, titleLayoutParams);

		title = new TextView(context);
		// The text view fills the width and uses centred gravity, so the text is centred
		// horizontally.
		title.setGravity(Gravity.CENTER);
		// The size is in dip, so it ignores the user's font scale.
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(title, titleParams);

		subtitle = new TextView(context);
		subtitle.setGravity(Gravity.CENTER);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Leaves a 20dp gap between the title and the subtitle.
		subtitleParams.setMargins(0, DimensionUtils.dpToPx(context, 20), 0, 0);
		titleLayout.addView(subtitle, subtitleParams);
		
		TextView adTxt = new TextView(context);
		adTxt.setText(" 广告 ");
		adTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		adTxt.setTextColor(Color.WHITE);
		adTxt.setBackgroundColor(ColorUtils.getAccentColor());
		RelativeLayout.LayoutParams adTxtParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		adTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Because it is added after the column, the label is drawn on top.
		root.addView(adTxt, adTxtParams);

		return root;
	}

	@Override
	protected void applyBackgroundColor(int color) {
		background.setBackgroundColor(color);
	}

	@Override
	protected void applyTextColors(int titleColor, int contentColor) {
		title.setTextColor(titleColor);
		subtitle.setTextColor(contentColor);
	}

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
		// isShow is not read; every call copies the loader's title, content and bitmap.
		title.setText(getLoader().getTitle());
		subtitle.setText(getLoader().getContent());
		icon.setImageBitmap(getLoader().getBitmap());
	}

}
