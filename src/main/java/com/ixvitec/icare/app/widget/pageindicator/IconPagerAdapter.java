package com.ixvitec.icare.app.widget.pageindicator;

/**
 * getCount matches PagerAdapter's signature, so a PagerAdapter can implement both.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
