package com.welleza.faceswap;

import android.support.v4.view.ViewPager;

/**
 * 页面索引指示器
 */
interface PageIndicator extends ViewPager.OnPageChangeListener{
	/**
	 * Bind the indicator to a ViewPager.
	 * 关联viewpager。
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Same as setViewPager(ViewPager), but also selects initialPosition.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before
	 * the views are drawn on screen (e.g., default start page).
	 * 作用于viewpager的
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 给其添加pagechange事件
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();

}
