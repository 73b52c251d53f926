/*
 * Builds and applies a rounded, stroked background to a host view, plus an optional pressed text
 * color when the view is a TextView. Each setter stores its value and calls refresh, which
 * rebuilds the background from the current fields. With ripple enabled on Lollipop and later, the
 * background is a ripple drawn over the normal shape. Otherwise it is a state list that switches
 * between a normal shape and a pressed shape. The two GradientDrawable instances are reused across
 * refreshes, and each refresh overwrites their color, corners and stroke.
 */
package com.norrira.library.shape;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ShapeDelegate {
    private View view;
    private Context context;

    private int solidColor;
    private int pressedColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private int pressedStrokeColor;
    private int pressedTextColor;

    private boolean pill;
    private boolean square;
    private boolean rippleEnabled;

    private GradientDrawable normalDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable = new GradientDrawable();

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    /**
     * Eight floats, an x and y radius per corner, in the order GradientDrawable expects: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float radii[] = new float[8];

    public ShapeDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;

        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ColorStateList createRippleColors(int normalColor, int pressedColor) {
        // A state list returns the first row that matches, so the empty row has to come last to
        // act as the fallback; pressed, focused and activated all map to the pressed color.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        pressedColor,
                        pressedColor,
                        normalColor
                }
        );
    }

    /**
     * Integer.MAX_VALUE marks a pressed color, pressed stroke or pressed text color as unset, so a
     * real color equal to that value would be treated as unset too.
     */
    private void init(Context context, AttributeSet attrs) {
        solidColor = Color.TRANSPARENT;
        pressedColor = Integer.MAX_VALUE;
        cornerRadius = 0;
        strokeWidth = 0;
        strokeColor = Color.TRANSPARENT;
        pressedStrokeColor = Integer.MAX_VALUE;
        pressedTextColor = Integer.MAX_VALUE;

        pill = false;
        square = false;

        topLeftRadius = 0;
        topRightRadius = 0;
        bottomLeftRadius = 0;
        bottomRightRadius = 0;

        rippleEnabled = true;
    }

    private void applyShape(GradientDrawable shapeDrawable, int color, int strokeColor) {
        shapeDrawable.setColor(color);
        // Per-corner radii win whenever any one of them is positive, and then the uniform
        // cornerRadius is ignored.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            radii[0] = topLeftRadius;
            radii[1] = topLeftRadius;
            radii[2] = topRightRadius;
            radii[3] = topRightRadius;
            radii[4] = bottomRightRadius;
            radii[5] = bottomRightRadius;
            radii[6] = bottomLeftRadius;
            radii[7] = bottomLeftRadius;

            shapeDrawable.setCornerRadii(radii);
        } else {
            shapeDrawable.setCornerRadius(cornerRadius);
        }

        // The stroke is set on every call, so a width of 0 draws no border whatever its color.
        shapeDrawable.setStroke(strokeWidth, strokeColor);
    }

    protected int dpToPx(float dp) {
        // This rounds to the nearest pixel for positive input. With density 2.0 and 3 dp, 6.0 +
        // 0.5 = 6.5, which truncates to 6 px, and with density 1.5 and 3 dp, 4.5 + 0.5 = 5.0,
        // giving 5 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;

        refresh();
    }

    public void setPill(boolean pill) {
        this.pill = pill;

        refresh();
    }

    public boolean isPill() {
        return pill;
    }

    public void setCornerRadius(int cornerRadius) {
        // The argument is in dp and is stored in pixels, so getting and setting the value again
        // would convert it twice.
        this.cornerRadius = dpToPx(cornerRadius);

        refresh();
    }

    public boolean isSquare() {
        return square;
    }

    public void refresh() {
        // update drawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        // In the ripple branch, pressedDrawable and pressedStrokeColor are never used; only the
        // fill color changes on press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnabled) {
            applyShape(normalDrawable, solidColor, strokeColor);

            RippleDrawable ripple = new RippleDrawable(createRippleColors(solidColor, pressedColor), normalDrawable, null);
            view.setBackground(ripple);
        } else {
            applyShape(normalDrawable, solidColor, strokeColor);
            // The normal shape is keyed on "not pressed" rather than on the empty state, so it
            // never hides the pressed entry added after it.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

            // A pressed shape is added only when a pressed fill or a pressed stroke is set, and
            // the unset one falls back to its normal value. For example, with only pressedColor
            // set to red, the pressed shape is red with the normal stroke color.
            if (pressedColor != Integer.MAX_VALUE ||
                    pressedStrokeColor != Integer.MAX_VALUE) {
                applyShape(
                        pressedDrawable,
                        pressedColor == Integer.MAX_VALUE ? solidColor : pressedColor,
                        pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor
                );

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(stateListDrawable);
            } else {
                view.setBackgroundDrawable(stateListDrawable);
            }
        }

        // update textColor
        if (view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            // Only this list's default color is kept, so any other state colors the TextView had
            // are replaced by the two-state list below.
            ColorStateList defaultTextColor = ((TextView) view).getTextColors();

            ColorStateList statefulTextColor = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            defaultTextColor.getDefaultColor(),
                            pressedTextColor
                    }
            );

            ((TextView) view).setTextColor(statefulTextColor);
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        // Takes dp and stores pixels, as setCornerRadius does.
        this.strokeWidth = dpToPx(strokeWidth);

        refresh();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;

        refresh();
    }
}
