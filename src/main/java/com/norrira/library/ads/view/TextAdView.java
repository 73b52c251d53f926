/*
 * Builds an ad laid out as an icon, a title and a subtitle, with an ad label in the top-right
 * corner and a download badge on the right edge, all over a background image. The loader's bitmap,
 * title and content go into the icon and text views only after a successful image load; until then
 * the texts set here remain. Clicks on the frame go to the content listener from the base class.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.images.ImageHolder;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.util.SystemUtils;

public class TextAdView extends AdView {
    /**
     * Public, so callers can reach the frame directly; it is the same view that setView stores.
     */
    public RelativeLayout container;
    private ImageView iconImage, backgroundImage;
    private TextView titleView, subtitleView;
    private Context context;

    public TextAdView(Context context, NorriraModels.Adobj adObject) {
        super(context, adObject);
        this.context = context;
        setView(createLayout());
    }

    private View createLayout() {
        container = new RelativeLayout(context);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentSelected(TextAdView.this);
                }
            }
        });
        // White shows behind everything unless applyBackgroundColor or applyImage later paint the
        // background image.
        container.setBackgroundColor(Color.WHITE);

        backgroundImage = new ImageView(context);
        RelativeLayout.LayoutParams pms1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pms1.setMargins(0, 0, 0, 0);
        container.addView(backgroundImage, pms1);

        // add icon
        iconImage = new ImageView(context);
        // The ids 1 to 5 only need to be unique within this layout; the title and subtitle rules
        // refer to the icon by id 1.
        iconImage.setId(1);
        iconImage.setBackgroundColor(Color.TRANSPARENT);
        // A 34dp square, centred vertically, 10dp from the left edge.
        pms1 = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context, 34), DimensionUtils.dpToPx(context, 34));
        pms1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        pms1.setMargins(DimensionUtils.dpToPx(context, 10), 0, 0, 0);
        container.addView(iconImage, pms1);

        // add the titleView
        titleView = new TextView(context);
        titleView.setId(2);
        titleView.setText("我是主标题");
        // setTextSize without a unit uses scaled pixels, so 16 here and 10 below follow the user's
        // font scale.
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        pms1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title's top lines up with the icon's top and the subtitle's bottom with the icon's
        // bottom, so the two texts span the icon's height.
        pms1.addRule(RelativeLayout.ALIGN_TOP, 1);
        pms1.addRule(RelativeLayout.RIGHT_OF, 1);
        pms1.setMargins(DimensionUtils.dpToPx(context, 10), 0, 0, 0);
        container.addView(titleView, pms1);

        // add the subtitleView
        subtitleView = new TextView(context);
        subtitleView.setId(3);
        subtitleView.setText("我是副标题");
        subtitleView.setTextSize(10);
        subtitleView.setTextColor(Color.BLACK);
        pms1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pms1.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        pms1.addRule(RelativeLayout.RIGHT_OF, 1);
        pms1.setMargins(DimensionUtils.dpToPx(context, 10), 0, 0, 0);
        container.addView(subtitleView, pms1);

        // add the AD label
        final TextView adTips = new TextView(context);
        adTips.setId(4);
        adTips.setText(" 广告 ");
        adTips.setTextSize(9);
        adTips.setTextColor(Color.WHITE);
        adTips.setBackgroundColor(ColorUtils.getAdLabelColor());
        pms1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(adTips, pms1);

        // add the download part
        LinearLayout downloadLayout = new LinearLayout(context);
        downloadLayout.setOrientation(LinearLayout.HORIZONTAL);
        downloadLayout.setId(5);
        // The badge background and its icon come from ImageHolder bitmaps wrapped as drawables for
        // setBackgroundCompat.
        SystemUtils.setBackgroundCompat(downloadLayout, new BitmapDrawable(context.getResources(), ImageHolder.getDownloadBackground()));
        // A 56 by 20 dp badge on the right; its right margin of 15 is in raw pixels, since
        // setMargins takes pixels.
        pms1 = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context, 56), DimensionUtils.dpToPx(context, 20));
        pms1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        pms1.setMargins(0, 0, 15, 0);
        container.addView(downloadLayout, pms1);

        // add download spring
        TextView space1 = new TextView(context);
        // A zero-size spacer of weight 1 on each side shares the leftover width equally, which
        // centres the icon and text in the badge.
        LinearLayout.LayoutParams pms2 = new LinearLayout.LayoutParams(0, 0);
        pms2.weight = 1.0f;
        downloadLayout.addView(space1, pms2);

        ImageView downlaodBtn = new ImageView(context);
        SystemUtils.setBackgroundCompat(downlaodBtn, new BitmapDrawable(context.getResources(), ImageHolder.getDownloadIcon()));
        pms2 = new LinearLayout.LayoutParams(DimensionUtils.dpToPx(context, 14), DimensionUtils.dpToPx(context, 14));
        pms2.gravity = Gravity.CENTER_VERTICAL;
        downloadLayout.addView(downlaodBtn, pms2);

        TextView downloadTip = new TextView(context);
        downloadTip.setText("下载");
        downloadTip.setTextSize(10);
        downloadTip.setTextColor(Color.WHITE);
        pms2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pms2.gravity = Gravity.CENTER_VERTICAL;
        // Five raw pixels lie between the download icon and its text.
        pms2.leftMargin = 5;
        downloadLayout.addView(downloadTip, pms2);

        // add download spring
        TextView space2 = new TextView(context);
        pms2 = new LinearLayout.LayoutParams(0, 0);
        pms2.weight = 1.0f;
        downloadLayout.addView(space2, pms2);

        return container;
    }

    @Override
    protected void applyBackgroundColor(int color) {
        backgroundImage.setBackgroundColor(color);
    }

    @Override
    protected void applyTextColors(int title, int subtitle) {
        // Only the title and subtitle take these colors; the ad label and the download text stay
        // white.
        titleView.setTextColor(title);
        subtitleView.setTextColor(subtitle);
    }

    @Override
    protected void applyImage(int image, ImageView.ScaleType scale) {
        // Resource ids are positive, so 0 or a negative value leaves the current background
        // untouched.
        if (image > 0) {
            backgroundImage.setImageResource(image);
            backgroundImage.setScaleType(scale);
        }
    }

    @Override
    protected void applyVisibility(boolean success) {
        // A failed load changes nothing, so the initial texts and the empty icon stay visible.
        if (success) {
            iconImage.setImageBitmap(getLoader().getBitmap());
            titleView.setText(getLoader().getTitle());
            subtitleView.setText(getLoader().getContent());
        }
    }

}
