/*
 * Zooms the map one step and shows the label and marker layers only when the latitude span after
 * the zoom is below 4500.
 */
package com.cynovik.smartguide.activity;

import android.widget.ZoomButtonsController;

/**
 * Handles zoom in/zoom out events
 */
final class MapZoomListener implements ZoomButtonsController.OnZoomListener {
    final TourGuideActivity activity;

    MapZoomListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
    }

    @Override
    public final void onZoom(boolean zoomIn) {
        // Read before zooming, then halved or doubled for one zoom step: 6000 zoomed in gives
        // 3000, which shows the layers.
        int latitudeSpan = activity.mapView.getLatitudeSpan();
        if (zoomIn) {
            activity.mapController.zoomIn();
            latitudeSpan >>= 1;
        } else {
            activity.mapController.zoomOut();
            latitudeSpan <<= 1;
        }

        //layers are visible only below this latitude span
        if (activity.labelLayer != null)
            activity.labelLayer.setVisible(latitudeSpan < 4500);
        // Each layer may be null and is then skipped.
        if (activity.markerLayer != null)
            activity.markerLayer.setVisible(latitudeSpan < 4500);
    }
}
