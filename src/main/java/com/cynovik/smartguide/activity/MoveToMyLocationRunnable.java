/*
 * Animates the map to the location overlay's current fix, reaching the activity through the click
 * listener.
 */
package com.cynovik.smartguide.activity;

import com.google.android.maps.GeoPoint;

/**
 * Centers map to current user location
 */
final class MoveToMyLocationRunnable implements Runnable {
    final LocateClickListener listener;

    MoveToMyLocationRunnable(LocateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        GeoPoint myLoc = listener.activity.myLocationOverlay.getMyLocation();
        // A null fix leaves the map where it is.
        if (myLoc != null)
            listener.activity.mapController.animateTo(myLoc);
    }
}
