/*
 * Runs the delayed page switch. In mode 2 or 3 it moves to the eye point, and in mode 4 or 5 to
 * the walk point with true. Other modes and message codes do nothing.
 */
package com.cynovik.smartguide.strollon.view;

import android.os.Handler;
import android.os.Message;

final class PageSelectHandler extends Handler {
    final PageChangeListener owner;

    PageSelectHandler(PageChangeListener pageChangeListener) {
        owner = pageChangeListener;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            // ignored if the mode changed since the page was selected
            if (owner.owner.mode == message.arg2) {
                if (owner.owner.mode == 2
                        || owner.owner.mode == 3) {
                    // arg1 carries the page position chosen in the pager.
                    owner.owner.switchToEyePoint(message.arg1);
                } else if (owner.owner.mode == 4
                        || owner.owner.mode == 5) {
                    owner.owner.switchToWalkPoint(message.arg1, true);
                }
            }
            break;
        }
    }
}
