/*
 * Pans the activity's map controller to the point of the stop after the current one, reading the
 * stop list and current index when run, not when built.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.map.MapMarkerOverlayItem;

/**
 * Moves the map to the next stop
 */
final class AnimateToNextRunnable implements Runnable {
    final TourGuideActivity activity;

    AnimateToNextRunnable(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // currentIndex + 1 must be a valid index in stopItems.
        activity.mapController.animateTo(((MapMarkerOverlayItem)activity.stopItems.get(
                activity.currentIndex + 1)).getPoint());
    }
}
