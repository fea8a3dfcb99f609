/*
 * Moves the page indicator's selection whenever the pager settles on a page; scroll events are
 * ignored.
 */
package com.cynovik.smartguide.activity;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class PicturePageChangeListener implements OnPageChangeListener {
	final PictureActivity activity;
	final PageIndicator indicator;
	
	PicturePageChangeListener(PictureActivity activity, PageIndicator indicator) {
		this.activity = activity;
		this.indicator = indicator;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public final void onPageSelected(int position) {
		// Positions map straight to dot indexes, so the indicator needs one dot per selectable
		// page.
		this.indicator.selectPage(position);
	}
}
