package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A page indicator that is attached to a view pager.
 *
 */
public interface a_2 extends ViewPager.OnPageChangeListener {
	/**
	 * Set the view pager.
	 *
	 * @param view
	 *            the view pager.
	 */
	void setViewPager(ViewPager view);
}
