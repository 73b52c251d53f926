/*
 * Builds an image-and-text ad card entirely in code and fills it from the ad's loader. A full-size
 * background image sits under a vertical column. The column's upper row, weighted to take the
 * spare height, holds a 70 dp icon with the description beside it and a logo image under that, and
 * a 28 dp lower row holds the title and a small bordered badge. A tap anywhere on the card goes to
 * the content listener. applyVisibility replaces the initial texts with the ad's icon bitmap,
 * title and content when the ad becomes visible.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.images.ImageHolder;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.shape.ShapeTextView;

public class ImageTextAdView2 extends AdView{
    private ImageView imageView;

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;

    private Context context;

    public ImageTextAdView2(Context context, NorriraModels.Adobj ad) {
        super(context, ad);
        this.context = context;
        setView(createAdView());
    }

    private View createAdView(){
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        // The listener may be unset, so a tap without one does nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (getContentListener() != null)
                {
                    getContentListener().onAdContentSelected(ImageTextAdView2.this);
                }
            }
        });
        imageView = new ImageView(context);
        RelativeLayout.LayoutParams pa=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Added first so it lies beneath the column; it carries the background color and image the
        // apply methods set.
        layout.addView(imageView,pa);

        LinearLayout llc=new LinearLayout(context);
        llc.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layout.addView(llc,llParams);

        RelativeLayout rl=new RelativeLayout(context);
        LinearLayout.LayoutParams rlParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
        // Weight 1 with zero height gives this row everything the 28 dp row leaves; in a 120 dp
        // slot like the one ContentAdLoader.showAd allots, that is 92 dp, enough for the 70 dp
        // icon centered.
        rlParams.weight=1;
        llc.addView(rl,rlParams);
        iconView = new ImageView(context);
        // Ids 1 and 2 exist so the logo and description rules can refer to the icon and the logo;
        // they only need to differ within this row.
        iconView.setId(1);
        RelativeLayout.LayoutParams iconrlp=new RelativeLayout.LayoutParams
                (DimensionUtils.dpToPx(context, 70), DimensionUtils.dpToPx(context, 70));
        iconrlp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        iconrlp.setMargins(DimensionUtils.dpToPx(context, 15), 0, 0, 0);
        rl.addView(iconView, iconrlp);

        ImageView adLogoImageView = new ImageView(context);
        adLogoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        adLogoImageView.setImageBitmap(ImageHolder.getBitmapFive());
        adLogoImageView.setId(2);
        RelativeLayout.LayoutParams adimageViewParams = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context, 68),DimensionUtils.dpToPx(context, 22));
        adimageViewParams.setMargins(DimensionUtils.dpToPx(context,15),0,0,0);
        // Bottom of the logo lines up with the bottom of the icon, 15 dp to its right.
        adimageViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,1);
        adimageViewParams.addRule(RelativeLayout.RIGHT_OF,1);
        rl.addView(adLogoImageView,adimageViewParams);

        descView = new TextView(context);
        descView.setText("我是广告语,我是广告语");
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descView.setTextColor(Color.BLACK);
        // Multi-line so longer ad content can wrap within the space the rules below allow.
        descView.setSingleLine(false);
        RelativeLayout.LayoutParams descParams=new RelativeLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, DimensionUtils.dpToPx(context, 21));
        // Anchored to ids 1 and 2, so the description sits beside the icon's upper part with the
        // logo below it.
        descParams.addRule(RelativeLayout.ALIGN_TOP,1);
        descParams.addRule(RelativeLayout.RIGHT_OF,1);
        descParams.addRule(RelativeLayout.ABOVE,2);
        descParams.setMargins(DimensionUtils.dpToPx(context,17),0,0,0);
        rl.addView(descView, descParams);

        LinearLayout llH=new LinearLayout(context);
        llH.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llhParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DimensionUtils.dpToPx(context, 28));
        llc.addView(llH,llhParams);

        titleView = new TextView(context);
        titleView.setText("我是主标题");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams
                (0, DimensionUtils.dpToPx(context, 21));
        // Zero width with weight 1 lets the title take the row width left after its 20 dp margin
        // and the 32 dp badge with its 17 dp margin.
        titleParams.weight=1;
        titleParams.setMargins(DimensionUtils.dpToPx(context,20),0,0,0);
        titleParams.gravity=Gravity.CENTER_VERTICAL;
        llH.addView(titleView,titleParams);

        ShapeTextView shapeTextView=new ShapeTextView(context);
        shapeTextView.setText("广告");
        shapeTextView.setTextColor(ColorUtils.parseColor("#696969"));
        shapeTextView.setGravity(Gravity.CENTER);
        shapeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
        shapeTextView.getDelegate().setCornerRadius(2);
        shapeTextView.getDelegate().setStrokeWidth(1);
        shapeTextView.getDelegate().setStrokeColor(ColorUtils.parseColor("#B5B5B5"));
        LinearLayout.LayoutParams shapeTextViewParams=new LinearLayout.LayoutParams(DimensionUtils.dpToPx(context,32),DimensionUtils.dpToPx(context,18));
        shapeTextViewParams.gravity=Gravity.CENTER_VERTICAL;
        shapeTextViewParams.setMargins(0,0, DimensionUtils.dpToPx(context, 17),0);
        llH.addView(shapeTextView,shapeTextViewParams);

        return layout;
    }

    @Override
    protected void applyBackgroundColor(int color)
    {
        // Colors the background image view, which covers the whole card behind the column.
        imageView.setBackgroundColor(color);
    }

    @Override
    protected void applyTextColors(int titleColor, int descColor)
    {
        titleView.setTextColor(titleColor);
        descView.setTextColor(descColor);
    }

    @Override
    protected void applyImage(int resId, ImageView.ScaleType scale)
    {
        // A resource id of 0 or less leaves the current image and scale type unchanged.
        if (resId > 0)
        {
            imageView.setImageResource(resId);
            imageView.setScaleType(scale);
        }
    }


    @Override
    protected void applyVisibility(boolean visible)
    {
        // A hidden ad keeps its last icon and texts; nothing is cleared.
        if (visible)
        {
            iconView.setImageBitmap(getLoader().getBitmap());
            titleView.setText(getLoader().getTitle());
            descView.setText(getLoader().getContent());
        }
    }
}
