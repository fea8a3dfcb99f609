/*
 * Map item tap handler that switches to the tapped eye point in modes 2 and 3 and ignores taps in
 * every other mode.
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.map.ItemTapListener;

final class EyeItemTapListener implements ItemTapListener {

    final StrollOnView owner;

    EyeItemTapListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onItemSelected(final int position) {
        if (owner.mode == 3 || owner.mode == 2) {
            owner.switchToEyePoint(position);
        }
    }
}
