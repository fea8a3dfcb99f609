package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.map.PolylineOverlay;

/**
 * Zooms the map to the overlay's latitude and longitude spans, given in millionths of a degree.
 */
final class ZoomToSpanRunnable implements Runnable {

    final StrollOnView owner;
    final PolylineOverlay span;

    ZoomToSpanRunnable(StrollOnView view, PolylineOverlay tspan) {
        owner = view;
        span = tspan;
    }

    @Override
    public final void run() {
        owner.mapController.zoomToSpan(span.getLatSpanE6(), span.getLonSpanE6());
    }
}
