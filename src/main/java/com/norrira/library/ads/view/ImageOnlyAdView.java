/*
 * Builds an ad that is a single picture: a white clickable frame holding a background image, the
 * ad bitmap stretched over it and a small ad label in the top-right corner. Clicks go to the
 * content listener set on the base class. When the image load ends, the loader's bitmap is put
 * into the picture.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;

public class ImageOnlyAdView extends AdView {
    private ImageView imageView, backgroundImage;
    private Context context;

    public ImageOnlyAdView(Context context, NorriraModels.Adobj adObject) {
        super(context, adObject);
        this.context = context;
        setView(createLayout());
    }

    private View createLayout() {

        RelativeLayout container = new RelativeLayout(context);
        // A click anywhere on the frame reports the selection; with no content listener set, it
        // does nothing.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentSelected(ImageOnlyAdView.this);
                }
            }
        });
        container.setBackgroundColor(Color.WHITE);

        backgroundImage = new ImageView(context);
        RelativeLayout.LayoutParams pms1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pms1.setMargins(0, 0, 0, 0);
        // Children are drawn in the order they are added, so the background lies under the picture
        // and the label is on top.
        container.addView(backgroundImage, pms1);

        imageView = new ImageView(context);
        // FIT_XY stretches the bitmap to both dimensions without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        pms1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pms1.setMargins(0, 0, 0, 0);
        container.addView(imageView, pms1);

        // add the AD label
        TextView adTips = new TextView(context);
        adTips.setText(" 广告 ");
        adTips.setTextSize(9);
        adTips.setTextColor(Color.WHITE);
        adTips.setBackgroundColor(ColorUtils.getAdLabelColor());
        pms1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(adTips, pms1);

        return container;
    }

    @Override
    protected void applyBackgroundColor(int color) {
        backgroundImage.setBackgroundColor(color);
    }

    /**
     * Apart from the fixed label this view has no text, so text colors have nothing to apply to.
     */
    @Override
    protected void applyTextColors(int title, int subtitle) {

    }

    @Override
    protected void applyImage(int image, ImageView.ScaleType scale) {
        backgroundImage.setImageResource(image);
        backgroundImage.setScaleType(scale);
    }

    @Override
    protected void applyVisibility(boolean success) {
        // Runs on success and failure alike; if no load has succeeded, getBitmap is null and the
        // picture is cleared.
        imageView.setImageBitmap(getLoader().getBitmap());
    }
}
