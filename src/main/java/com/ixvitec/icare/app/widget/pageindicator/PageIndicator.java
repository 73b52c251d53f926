/*
 * Contract for a view that tracks a ViewPager's pages. As a page change listener it gets pager
 * events itself and can pass them on to another listener.
 */
package com.ixvitec.icare.app.widget.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setCurrentItem(int item);

}
