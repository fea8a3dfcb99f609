/*
 * Map overlay item whose bubble is a supplied TextView showing the item's title. Layout params
 * built once in the constructor place the bubble at the item's point, centred horizontally, with
 * its bottom raised by the marker's intrinsic height. Both createBubbleView overloads return that
 * same view, and getPixel returns null.
 */
package com.cynovik.smartguide.strollon.view;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.cynovik.smartguide.map.BaseOverlayItem;
import com.cynovik.smartguide.map.MapOverlayView;

public final class TitleMarker extends BaseOverlayItem {

    private MapView.LayoutParams layoutParams;
    private TextView titleView;

    public TitleMarker(Drawable marker, TextView titleView,
            GeoPoint point, String title) {
        super(point, title, "");
        setMarker(marker);
        this.titleView = titleView;
        // Computed from the marker here, so marker must not be null.
        layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, getPoint(), 0,
                -marker.getIntrinsicHeight(), MapView.LayoutParams.CENTER_HORIZONTAL
                | MapView.LayoutParams.BOTTOM);
    }

    @Override
    public final View createBubbleView(MapOverlayView mapView) {
        return prepareView();
    }

    @Override
    public final View createBubbleView(MapView mapView) {
        return prepareView();
    }

    private View prepareView() {
        // A null title view makes both bubble methods return null.
        if (titleView != null) {
            titleView.setText(getTitle());
            titleView.setLayoutParams(layoutParams);
        }
        return titleView;
    }

    @Override
    public final Point getPixel() {
        return null;
    }
}
