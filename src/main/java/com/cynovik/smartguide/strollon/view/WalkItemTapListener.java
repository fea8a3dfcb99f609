/*
 * Map item tap handler that, in mode 4 or 5 only, switches to the tapped walk point, passing true.
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.map.ItemTapListener;

final class WalkItemTapListener implements ItemTapListener {
    final StrollOnView owner;

    WalkItemTapListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onItemSelected(final int index) {
        if (owner.mode == 4
                || owner.mode == 5) {
            owner.switchToWalkPoint(index, true);
        }
    }
}
