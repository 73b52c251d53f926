/*
 * A ViewPager whose swipe paging can be turned off at runtime. Paging is enabled by default in
 * both constructors.
 */
package com.ixvitec.icare.app.widget.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滑动判断
 */
public class ViewPagerIsEnableSliding extends ViewPager {

    private boolean enabled;

    public ViewPagerIsEnableSliding(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    public ViewPagerIsEnableSliding(Context context) {
        super(context);
        this.enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onTouchEvent(event);
        }
        // When paging is disabled, parents are asked not to intercept the gesture, and false
        // reports the event as unhandled.
        this.requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit means the base pager never sees the event while paging is disabled.
        return this.enabled && super.onInterceptTouchEvent(event);
    }

    public void setSlidingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
