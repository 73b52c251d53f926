/*
 * Builds a full-size image ad: a white clickable root holds a background image, the ad's content
 * image, a close label ringed by an animated border, and an invisible close button. Taps outside
 * the close button fall through to the root and call onAdContentSelected, while that button or a
 * finished border animation calls onAdContentClosed. The apply methods fill in the background
 * colour and resource and, in applyVisibility, the loader's bitmap.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.util.SystemUtils;
import com.norrira.library.util.anim.AnimatedBorderView;
import com.norrira.library.shape.ShapeTextView;

public class SimpleAdView extends AdView {

    private Context context;
    private ImageView backgroundImage;
    private ImageView contentImage;

    public SimpleAdView(Context context, NorriraModels.Adobj adobj) {
        super(context, adobj);
        this.context = context;
        setView(buildLayout());
    }

    private View buildLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        // ImageViews are not clickable by default, so taps on the images reach this root listener;
        // only the close button, added last, takes taps in its own corner.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentSelected(SimpleAdView.this);
                }
            }
        });
        int closedBoxWidth = DimensionUtils.dp(context, 50);
        int closedBoxHeight = DimensionUtils.dp(context, 18);

        //TITLE IMAGE AREA
        backgroundImage = new ImageView(context);
        RelativeLayout.LayoutParams titleBackgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(backgroundImage, titleBackgroundLayoutParams);

        contentImage = new ImageView(context);
        // FIT_XY stretches the ad bitmap over the whole layout without keeping its aspect ratio.
        contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(contentImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ShapeTextView textView = new ShapeTextView(context);
        textView.getDelegate().setSolidColor(ColorUtils.accentColor());
        textView.getDelegate().setPill(true);
        textView.setText("关闭广告");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(8);
        // Id 1 is what the border view's ALIGN rules below refer to.
        textView.setId(1);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(closedBoxWidth, closedBoxHeight);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textParams.setMargins(0, DimensionUtils.dp(context, 10), DimensionUtils.dp(context, 10), 0);
        layout.addView(textView, textParams);

        AnimatedBorderView borderView = new AnimatedBorderView(context);
        // The 5 offset matches the border view's -5 margins and stroke width 5: if closedBoxWidth
        // is 100, the border view is 110 wide and the path spans 5 to 105, centred on the label.
        Path path = SystemUtils.createRoundedRectPath(5, 5, closedBoxWidth + 5, closedBoxHeight + 5);
        borderView.setBorder(path, ColorUtils.gradientStart(), ColorUtils.gradientEnd(), 5);
        borderView.setAnimateDuration(5000);
        // closes the ad once the border animation has completed
        borderView.setCallback(new AnimatedBorderView.AnimationCallback() {
            @Override
            public void onProgress(float value) {
                if (value >= 1 && getContentListener() != null) {
                    getContentListener().onAdContentClosed(SimpleAdView.this);
                }
            }
        });
        // The zero size is overridden by the four ALIGN rules, which fit the view to the label
        // before the negative margins grow it by 5 on each side.
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(0, 0);
        borderParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        borderParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        borderParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        borderParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        borderParams.setMargins(-5, -5, -5, -5);
        layout.addView(borderView, borderParams);

        Button closeButton = new Button(context);
        closeButton.setText(null);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentClosed(SimpleAdView.this);
                }
            }
        });
        // The hit area is twice the label's width and three times its height from the top-right
        // corner, e.g. 200 x 108 for a 100 x 36 label, so it covers the label, its 10 margins and
        // the border.
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(closedBoxWidth * 2,
                closedBoxHeight * 3);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        layout.addView(closeButton, btnCloseParams);

        return layout;
    }

    @Override
    protected void applyBackgroundColor(int bg) {
        backgroundImage.setBackgroundColor(bg);
    }

    /**
     * This layout has no title or subtitle text, so both colours are ignored.
     */
    @Override
    protected void applyTextColors(int titleTextColor, int contentTextColor) {
    }

    @Override
    protected void applyImage(int image, ImageView.ScaleType scaleType) {
        // Resource ids of 0 or less leave the background image as it is.
        if (image > 0) {
            backgroundImage.setImageResource(image);
            backgroundImage.setScaleType(scaleType);
        }
    }

    @Override
    protected void applyVisibility(boolean visible) {
        // The visible flag is not read; each call copies the loader's current bitmap into the
        // content image.
        contentImage.setImageBitmap(getLoader().getBitmap());
    }
}
