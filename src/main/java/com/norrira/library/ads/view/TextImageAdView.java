/*
 * Builds an ad from two stacked halves laid over a background image. The top half centres an
 * ImageHolder bitmap with the ad's content image on it, plus a close label ringed by a countdown
 * border. The bottom half shows a second ImageHolder bitmap with a title and subtitle. A
 * transparent layer added last covers the whole layout, so each tap lands on a full-size select
 * button or a corner close button. Landscape screens get smaller logo, icon and text sizes and
 * drop the bottom bitmap.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrira.library.images.ImageHolder;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.util.ColorUtils;
import com.norrira.library.util.DimensionUtils;
import com.norrira.library.util.SystemUtils;
import com.norrira.library.util.anim.AnimatedBorderView;
import com.norrira.library.shape.ShapeTextView;

public class TextImageAdView extends AdView {

    private Context context;
    private ImageView backgroundImage;
    private ImageView bottomImage;
    private ImageView contentImage;
    private TextView titleText;
    private TextView subtitleText;
    private AnimatedBorderView countdownView;

    public TextImageAdView(Context context, NorriraModels.Adobj adobj) {
        super(context, adobj);
        this.context = context;
        setView(buildLayout());
    }

    private View buildLayout() {
        int closedBoxWidth = DimensionUtils.dp(context, 50);
        int closedBoxHeight = DimensionUtils.dp(context, 18);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout layoutMain = new LinearLayout(context);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layout.addView(layoutMain, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //TITLE IMAGE AREA
        RelativeLayout titleImageLayout = new RelativeLayout(context);
        // Height 0 with weight 1 gives this area all the height left in the vertical layout; as
        // the only child it fills the root.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        titleLayoutParams.weight = 1;
        layoutMain.addView(titleImageLayout, titleLayoutParams);

        backgroundImage = new ImageView(context);
        RelativeLayout.LayoutParams titleBackgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleImageLayout.addView(backgroundImage, titleBackgroundLayoutParams);

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        // bottomLayout overlays the background image at full size and is split by weight into two
        // halves.
        titleImageLayout.addView(bottomLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //OK LOGO IMAGE
        RelativeLayout okLogoLayout = new RelativeLayout(context);
        // Both halves use height 0 with weight 1, so a 1000-pixel-tall area gives 500 to the logo
        // half and 500 to the text half.
        LinearLayout.LayoutParams okLogoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        okLogoLayoutParams.weight = 1;
        bottomLayout.addView(okLogoLayout, okLogoLayoutParams);

        ImageView okLogoImage = new ImageView(context);
        okLogoImage.setImageBitmap(ImageHolder.getBitmapThree());
        // adjustViewBounds with a WRAP_CONTENT height lets the height follow the bitmap's aspect
        // ratio at the fixed width, which is 187 in landscape and 234 otherwise.
        okLogoImage.setAdjustViewBounds(true);
        okLogoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams okLogoParams = new RelativeLayout.LayoutParams(DimensionUtils.dp(context, SystemUtils.isLandscape(context)?187:234),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        okLogoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        okLogoLayout.addView(okLogoImage, okLogoParams);

        contentImage = new ImageView(context);
        contentImage.setBackgroundColor(Color.TRANSPARENT);
        // The content image is a square, 40 in landscape and 50 otherwise, centred in the same
        // half as the logo and added after it, so it draws on top.
        int size = DimensionUtils.dp(context, SystemUtils.isLandscape(context)?40:50);
        RelativeLayout.LayoutParams contentImageParams = new RelativeLayout.LayoutParams(size, size);
        contentImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        okLogoLayout.addView(contentImage, contentImageParams);

        ShapeTextView textView = new ShapeTextView(context);
        textView.getDelegate().setSolidColor(ColorUtils.accentColor());
        textView.getDelegate().setPill(true);
        textView.setText("关闭广告");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(8);
        // Id 1 is what the countdown view's ALIGN rules refer to; both views share okLogoLayout,
        // where those rules resolve.
        textView.setId(1);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(closedBoxWidth, closedBoxHeight);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textParams.setMargins(0, DimensionUtils.dp(context, 10), DimensionUtils.dp(context, 10), 0);
        // This half starts at the root's top edge, so the label's top-right corner lines up with
        // the close button placed in the root's corner.
        okLogoLayout.addView(textView, textParams);

        countdownView = new AnimatedBorderView(context);
        // The 5 offset matches the -5 margins and stroke width 5: with closedBoxWidth 100, the
        // view is 110 wide and the path spans 5 to 105 around the label.
        Path path = SystemUtils.createRoundedRectPath(5, 5, closedBoxWidth + 5, closedBoxHeight + 5);
        countdownView.setBorder(path, ColorUtils.gradientStart(), ColorUtils.gradientEnd(), 5);
        countdownView.setAnimateDuration(5000);
        // closes the ad once the border animation has completed
        countdownView.setCallback(new AnimatedBorderView.AnimationCallback() {
            @Override
            public void onProgress(float value) {
                if (value >= 1 && getContentListener() != null) {
                    getContentListener().onAdContentClosed(TextImageAdView.this);
                }
            }
        });
        // The zero size is replaced by the four ALIGN rules, which fit the view to the label; the
        // negative margins then grow it by 5 on each side.
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(0, 0);
        borderParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        borderParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        borderParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        borderParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        borderParams.setMargins(-5, -5, -5, -5);
        okLogoLayout.addView(countdownView, borderParams);

        //BOTTOM IMAGE AND TITLES
        RelativeLayout animalLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams animalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        animalLayoutParams.weight = 1;
        bottomLayout.addView(animalLayout, animalLayoutParams);

        bottomImage = new ImageView(context);
        bottomImage.setImageBitmap(ImageHolder.getBitmapFour());
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomImage.setAdjustViewBounds(true);
        // GONE in landscape, so the bitmap takes no space and the text half shows only the titles.
        bottomImage.setVisibility(SystemUtils.isLandscape(context)?View.GONE:View.VISIBLE);
        RelativeLayout.LayoutParams animalImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        animalImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        animalLayout.addView(bottomImage, animalImageViewParams);

        LinearLayout animalViewLayout = new LinearLayout(context);
        animalViewLayout.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        // Placeholder text stays until applyVisibility replaces it with the loader's title and
        // content.
        titleText.setText("我是主标题");
        // setTextSize uses scaled pixels by default: 21 and 12 in landscape, 28 and 15 otherwise
        // for title and subtitle.
        titleText.setTextSize(SystemUtils.isLandscape(context)?21:28);

        // This starting colour holds until applyTextColors sets another.
        titleText.setTextColor(ColorUtils.parseColor("#333333"));
        LinearLayout.LayoutParams animalTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        animalTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        animalViewLayout.addView(titleText, animalTextParams);

        subtitleText = new TextView(context);
        subtitleText.setText("我是副标题");
        subtitleText.setTextSize(SystemUtils.isLandscape(context)?12:15);

        subtitleText.setTextColor(ColorUtils.parseColor("#888888"));
        LinearLayout.LayoutParams animalContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        animalContentParams.setMargins(0, DimensionUtils.dp(context, 5), 0, 0);
        animalContentParams.gravity = Gravity.CENTER_HORIZONTAL;

        animalViewLayout.addView(subtitleText, animalContentParams);

        RelativeLayout.LayoutParams animalLinearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        animalLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        animalLayout.addView(animalViewLayout, animalLinearLayoutParams);


        // clickLayout is added after layoutMain, so it draws above everything and takes touches
        // first; no view beneath it receives taps.
        RelativeLayout clickLayout = new RelativeLayout(context);
        layout.addView(clickLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //Button BACKGROUND SELECTION ONLY
        Button clickButton = new Button(context);
        clickButton.setText(null);
        clickButton.setBackgroundColor(Color.TRANSPARENT);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentSelected(TextImageAdView.this);
                }
            }
        });
        // The select button fills the whole layout; the close button added after it takes taps
        // only in its corner.
        clickLayout.addView(clickButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(context);
        closeButton.setText(null);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentListener() != null) {
                    getContentListener().onAdContentClosed(TextImageAdView.this);
                }
            }
        });
        // The close area is twice the label's width and three times its height, e.g. 200 x 108 for
        // a 100 x 36 label, covering the label, its 10 margins and the countdown border.
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(closedBoxWidth * 2,
                closedBoxHeight * 3);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        clickLayout.addView(closeButton, btnCloseParams);

        return layout;
    }

    @Override
    protected void applyBackgroundColor(int bg) {
        backgroundImage.setBackgroundColor(bg);
    }

    @Override
    protected void applyTextColors(int titleTextColor, int contentTextColor) {
        // These colours replace the #333333 and #888888 set when the layout was built.
        titleText.setTextColor(titleTextColor);
        subtitleText.setTextColor(contentTextColor);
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
        // The visible flag is ignored; each call copies the loader's current title, content text
        // and bitmap into the views.
        titleText.setText(getLoader().getTitle());
        subtitleText.setText(getLoader().getContent());
        contentImage.setImageBitmap(getLoader().getBitmap());
    }
}
