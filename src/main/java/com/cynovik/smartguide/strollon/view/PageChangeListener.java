/*
 * Forwards pager selections to PageSelectHandler after a 600 ms delay, tagging each message with
 * the page position and the view mode at selection time.
 */
package com.cynovik.smartguide.strollon.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    private Handler handler;
    final StrollOnView owner;

    PageChangeListener(StrollOnView view) {
        owner = view;
        // The handler binds to the looper of the thread that constructs this listener.
        handler = new PageSelectHandler(this);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // debounce: only the last selection within the delay is handled
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0);
        message.arg1 = position;
        // The mode is saved so that the handler can drop this selection if the mode has changed by
        // the time it runs.
        message.arg2 = owner.mode;
        handler.sendMessageDelayed(message, 600);
    }
}
