/*
 * Tracks location fixes for the tour. Each better fix sets the accuracy icon level and moves the
 * overlay center. It then selects the first pending stop whose radius holds the fix and removes
 * that stop from the pending set. Losing the GPS provider posts message 3 after 2 s, and enabling
 * a provider seeds or improves the last fix.
 */
package com.cynovik.smartguide.activity;

import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cynovik.smartguide.model.Hotspot;

import java.util.Iterator;

/**
 * Provides location update for gps icon and switches to a stop, when user
 * gets within its radius
 */
final class TourLocationListener implements LocationListener {
    final TourGuideActivity activity;
    /**
     * The last fix accepted as better; fixes that are not better are dropped with no effect.
     */
    Location lastLocation;

    TourLocationListener(TourGuideActivity activity) {
        this.activity = activity;
        lastLocation = null;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (TourGuideActivity.isBetterLocation(location, lastLocation)) {
            float accuracyValue = location.getAccuracy();
            // A smaller accuracy value is better: 15 m gives level 3, 50 m level 2, 150 m level 1
            // and 250 m level 0.
            if (accuracyValue < 20.0F) {
                activity.accuracyIcon.setImageLevel(3);
            } else if (accuracyValue < 80.0F) {
                activity.accuracyIcon.setImageLevel(2);
            } else if (accuracyValue < 200.0F) {
                activity.accuracyIcon.setImageLevel(1);
            } else {
                activity.accuracyIcon.setImageLevel(0);
            }

            //coordinates in microdegrees
            activity.overlay.setCenter(new Point(
                    (int) (location.getLongitude() * 1E06),
                    (int) (location.getLatitude() * 1E06)));

            // Candidates come from pendingStops, and the current stop is skipped, so it is never
            // reselected here.
            Iterator<Integer> iter = activity.pendingStops.iterator();
            Integer position;
            Hotspot hotspot;

            while (iter.hasNext()) {
                position = iter.next();
                if (position == activity.currentIndex)
                    continue;

                hotspot = (Hotspot) activity.hotspots.get(position);

                if (hotspot.isWithinRadius(location)) {
                    // Removed before selecting, so this stop is not triggered again; the break
                    // means at most one stop is selected per fix.
                    iter.remove();
                    activity.selectStop(position);
                    break;
                }
            }

            // Set only for accepted fixes, after the stop check.
            lastLocation = location;
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            activity.handler.sendEmptyMessageDelayed(3,
                    2000L);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        if (lastLocation == null) {
            // May store null when the provider has no last known fix.
            lastLocation = activity.locationManager.getLastKnownLocation(provider);

        } else {
            Location loc = activity.locationManager.getLastKnownLocation(provider);
            // A stored fix is replaced only by a non-null, better one.
            if (loc != null && TourGuideActivity.isBetterLocation(loc, lastLocation))
                lastLocation = loc;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }
}
