/*
 * Detects whether a host layout already shows an ad, for native ads that use the app's own views
 * instead of a layout of their own. hasAdContent walks the view tree depth first and counts a
 * match when a text view shows the ad's title or content, or when an image view's drawable or a
 * button's background has the same pixel size as the ad's bitmap.
 */
package com.norrira.library.ads.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.ads.AdLoader;
import com.norrira.library.util.StringUtils;

public class ContentMatchAd extends AdView{
    private Context context;

    public ContentMatchAd(Context context, NorriraModels.Adobj ad) {
        super(context, ad);
        this.context = context;
    }

    /**
     * Recurses into nested groups with one shared flag; once it is true every later check fails,
     * so no further matches or descent happen.
     */
    private static void containsMatch(ViewGroup view, AdLoader loader, final boolean[] hasAd)
    {
        if (view != null && !hasAd[0])
        {
            for (int i = 0; i < view.getChildCount(); i++)
            {
                View c = view.getChildAt(i);
                // A text view that shows neither the title nor the content goes on to the button
                // test.
                if (c instanceof TextView && !hasAd[0] && StringUtils.matches(((TextView)c).getText(), loader.getTitle()))
                {
                    hasAd[0] = true;
                }
                else if (c instanceof  TextView && !hasAd[0] && StringUtils.matches(((TextView)c).getText(), loader.getContent()))
                {
                    hasAd[0] = true;
                }
                else if (c instanceof ImageView && !hasAd[0] && loader.getBitmap() != null)
                {
                    ImageView image = (ImageView)c;
                    Drawable d = image.getDrawable();
                    if (d != null)
                    {
                        // Size alone decides: a 300x250 drawable matches a 300x250 bitmap whatever
                        // its pixels, and a different size leaves the flag false.
                        hasAd[0] = d.getIntrinsicWidth() == loader.getBitmap().getWidth() && d.getIntrinsicHeight() == loader.getBitmap().getHeight();
                    }
                }
                else if (c instanceof Button && !hasAd[0] && loader.getBitmap() != null)
                {
                    Drawable d = c.getBackground();
                    if (d != null)
                    {
                        hasAd[0] = d.getIntrinsicWidth() == loader.getBitmap().getWidth() && d.getIntrinsicHeight() == loader.getBitmap().getHeight();
                    }
                }
                else if (c instanceof ViewGroup && !hasAd[0])
                {
                    containsMatch((ViewGroup)c, loader, hasAd);
                }
            }
        }
    }

    public static boolean hasAdContent(ViewGroup view, AdLoader loader)
    {
        // A one-element array lets the recursive calls share and set one result.
        final boolean[] hasAd = new boolean[]{false};
        containsMatch(view, loader, hasAd);
        return hasAd[0];
    }

    /**
     * Left empty because the ad is shown by the host's own views, which this class does not
     * restyle.
     */
    @Override
    protected void applyBackgroundColor(int color) {

    }

    @Override
    protected void applyTextColors(int titleColor, int descColor) {

    }

    @Override
    protected void applyImage(int imageResId, ImageView.ScaleType scale) {

    }

    @Override
    protected void applyVisibility(boolean visible) {

    }
}
