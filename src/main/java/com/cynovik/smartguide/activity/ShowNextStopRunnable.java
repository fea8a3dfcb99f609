/*
 * Centers the map overlay on the pixel of the stop after the current one, passing true to
 * centerOn.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.map.MapMarkerOverlayItem;

/**
 * Focuses the map overlay on the next stop
 */
final class ShowNextStopRunnable implements Runnable {
    final TourGuideActivity activity;

    ShowNextStopRunnable(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // currentIndex + 1 must be a valid index in stopItems.
        activity.overlay.centerOn(((MapMarkerOverlayItem)activity.stopItems.get
                (activity.currentIndex + 1)).getPixel(), true);
    }
}
