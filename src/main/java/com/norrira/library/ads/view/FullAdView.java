/*
 * Shows a mixed ad: a large decorative image with the ad icon centred on it, a title and subtitle
 * below, and a bottom strip image, all under a transparent touch layer. Views are added to a white
 * RelativeLayout in drawing order: the background image, a vertical column with the three areas,
 * and then an event layer. In that layer a full-size mask reports onAdContentSelected, and a
 * top-right button reports onAdContentClosed. applyVisibility replaces the placeholder text and
 * the icon with the loader's title, content and bitmap, and the other hooks restyle the background
 * and text colours.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.images.ImageHolder;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.shape.ShapeTextView;

/**
 * 混合广告UI展示类
 */
public class FullAdView extends AdView {

	private Context context;
	private ImageView background;
	private ImageView icon;
	private TextView title;
	private TextView subtitle;
	private ImageView banner;

	public FullAdView(final Context context, NorriraModels.Adobj adobj) {
		super(context, adobj);
		this.context = context;
		setView(createLayout());
	}

	private View createLayout() {
		// Close label size (50dp by 18dp); the close button uses these doubled and tripled.
		final int margin = DimensionUtils.dpToPx(context, 50);
		final int textHeight = DimensionUtils.dpToPx(context, 18);
		
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.WHITE);
		
		background = new ImageView(context);
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		backgroundParams.setMargins(0, 0, 0, 0);
		root.addView(background, backgroundParams);

		// The column fills the root. Its first two children have zero height and weights 3 and 2,
		// so they split the height left by the bottom strip: 500px left gives 300px and 200px.
		LinearLayout backgroundLayout = new LinearLayout(context);
		backgroundLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(backgroundLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		RelativeLayout bannerLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0);
		bannerLayoutParams.weight = 3;
		backgroundLayout.addView(bannerLayout, bannerLayoutParams);
		
		ImageView bannerImage = new ImageView(context);
		// A fixed bitmap from ImageHolder, 180dp wide and centred, with adjustViewBounds on.
		bannerImage.setImageBitmap(ImageHolder.getBitmapThree());
		bannerImage.setAdjustViewBounds(true);
		bannerImage.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams bannerImageParams = new RelativeLayout.LayoutParams(
				DimensionUtils.dpToPx(context, 180),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bannerImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		bannerLayout.addView(bannerImage, bannerImageParams);

		// The ad's own bitmap is placed here by applyVisibility. Because it is added after the
		// decorative image, the 40dp icon is drawn centred on top of it.
		icon = new ImageView(context);
		icon.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				DimensionUtils.dpToPx(context, 40),
				DimensionUtils.dpToPx(context, 40));
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		bannerLayout.addView(icon, iconParams);
		
		ShapeTextView closeText = new ShapeTextView(context);
		closeText.getDelegate().setSolidColor(ColorUtils.getAccentColor());
		closeText.getDelegate().setPill(true);
		closeText.setText("关闭广告");
		closeText.setGravity(Gravity.CENTER);
		closeText.setTextSize(8);
		RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(margin, textHeight);
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeTextParams.setMargins(0, DimensionUtils.dpToPx(context, 10), DimensionUtils.dpToPx(context, 10), 0);
		// The upper area's top-right is also the root's top-right, so the close button in the
		// event layer lands on this label.
		bannerLayout.addView(closeText, closeTextParams);

		RelativeLayout titleLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0);
		titleLayoutParams.weight = 2;
		backgroundLayout.addView(titleLayout, titleLayoutParams);

		LinearLayout titleLayout2 = new LinearLayout(context);
		titleLayout2.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(context);
		// Placeholder replaced by applyVisibility; the default colours #333333 and #888888 stay
		// until applyTextColors runs.
		title.setText("我是主标题");
		// Without a unit, setTextSize uses sp, so these sizes follow the user's font scale, unlike
		// the dip sizes in the other ad views.
		title.setTextSize(17);
		title.setTextColor(ColorUtils.parseColor("#333333"));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleLayout2.addView(title, titleParams);

		subtitle = new TextView(context);
		subtitle.setText("我是副标题");
		subtitle.setTextSize(10);
		subtitle.setTextColor(ColorUtils.parseColor("#888888"));
		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleParams.setMargins(0, DimensionUtils.dpToPx(context, 5), 0, 0);
		subtitleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleLayout2.addView(subtitle, subtitleParams);
		
		RelativeLayout.LayoutParams titleLayout2Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleLayout.addView(titleLayout2, titleLayout2Params);
		
		LinearLayout iconLayout = new LinearLayout(context);
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With weight 0 and wrap_content, the strip takes its natural height first and the
		// weighted areas share the rest.
		iconLayoutParams.weight = 0;
		backgroundLayout.addView(iconLayout, iconLayoutParams);
		
		banner = new ImageView(context);
		banner.setImageBitmap(ImageHolder.getBitmapFour());
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
		banner.setAdjustViewBounds(true);
		
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLayout.addView(banner, bannerParams);
		
		RelativeLayout eventLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams eventLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Because it is added last, this layer is drawn above the column and receives touches
		// first.
		root.addView(eventLayout, eventLayoutParams);
		
		Button mask = new Button(context);
		mask.setText(null);
		mask.setBackgroundColor(Color.TRANSPARENT);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentSelected(FullAdView.this);
				}
			}
		});
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		eventLayout.addView(mask, maskParams);

		Button close = new Button(context);
		close.setText(null);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContentListener() != null) {
					getContentListener().onAdContentClosed(FullAdView.this);
				}
			}
		});
		// The button is 100dp by 54dp at the root's top-right. The label there spans 10 to 60dp
		// from the right and 10 to 28dp from the top, so the button covers it. Because it is added
		// after the mask, it takes the taps in that corner.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(margin * 2, textHeight * 3);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		eventLayout.addView(close, closeParams);
		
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
