/*
 * Wires a TabPageIndicator to a ViewPager of three text pages and checks the link in both
 * directions. Tapping a tab title moves the pager and notifies the listener set on the indicator.
 * Moving the pager in code selects the matching title.
 */
package com.ixvitec.icare.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.adapter.NotLPagerAdapter;
import com.ixvitec.icare.app.widget.pageindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageIndicatorTest {

	@Test
	public void tappingATitleShowsItsPageAndASwipeSelectsItsTitle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] titles = { "待审报告", "已审报告", "健康轨迹" };
		ArrayList<View> pages = new ArrayList<View>();
		for (String title : titles) {
			TextView page = new TextView(activity);
			page.setText(title);
			pages.add(page);
		}
		ViewPager pager = new ViewPager(activity);
		// NotLPagerAdapter gets the views and the titles in the same order, and the tabs below
		// show those titles in that order.
		pager.setAdapter(new NotLPagerAdapter(pages, titles));
		TabPageIndicator indicator = new TabPageIndicator(activity, null);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(indicator);
		root.addView(pager);
		activity.setContentView(root);
		// A one-element array so the anonymous listener can record the last selected page; -1
		// means no page has been selected yet.
		final int[] selected = { -1 };
		// The listener is set on the indicator after setViewPager, and a tab click reaches it
		// through the indicator.
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected[0] = position;
			}
		});

		// The tab strip is the indicator's first child, with one child view per title, in order.
		LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("健康轨迹", ((TextView) tabs.getChildAt(2)).getText().toString());
		// Page 0 is current at the start, so its tab is selected.
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, selected[0]);
		assertTrue(tabs.getChildAt(2).isSelected());

		// the pager moved by a swipe: its title is selected
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		// Selection moves rather than spreads: the tab that was selected before is cleared.
		assertFalse(tabs.getChildAt(2).isSelected());
	}
}
