/*
 * Zooms the map controller to the route's latitude and longitude spans, given in E6 form (degrees
 * times one million).
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.map.PolylineOverlay;

final class ZoomToSpanRunnable implements Runnable {

    final StrollOnView owner;
    final PolylineOverlay route;

    ZoomToSpanRunnable(StrollOnView view, PolylineOverlay route) {
        owner = view;
        this.route = route;
    }

    @Override
    public final void run() {
        owner.mapController.zoomToSpan(route.getLatSpanE6(), route.getLonSpanE6());
    }
}
