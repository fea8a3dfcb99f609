/*
 * Keeps the selected stop in step with the view pager, because page index and stop index are the
 * same. Scroll events are ignored.
 */
package com.cynovik.smartguide.activity;

import android.support.v4.view.ViewPager;

/**
 * Listens for changing of view pager active item
 */
final class PagerChangeListener implements ViewPager.OnPageChangeListener {
    final TourGuideActivity activity;

    PagerChangeListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        activity.selectStop(index);
    }
}
