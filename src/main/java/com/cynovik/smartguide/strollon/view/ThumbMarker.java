/*
 * Map overlay item whose bubble is a ThumbLabelView filled with the item's title and a thumbnail
 * loaded through the image cache from a file. Layout params built once in the constructor anchor
 * the bubble at the item's point, centred horizontally, with its bottom raised by the marker's
 * height. Both createBubbleView overloads return the same prepared label, and getPixel returns
 * null.
 */
package com.cynovik.smartguide.strollon.view;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.cynovik.common.image.ImageCache;
import com.cynovik.smartguide.map.BaseOverlayItem;
import com.cynovik.smartguide.map.MapOverlayView;

import java.io.File;

public final class ThumbMarker extends BaseOverlayItem {

    private MapView.LayoutParams layoutParams;
    private ThumbLabelView label;
    private ImageCache imageCache;
    private File file;

    public ThumbMarker(Drawable marker,
            final GeoPoint point, final String title,
            ThumbLabelView labelView, ImageCache cache,
            File thumbnail) {
        super(point, title, "");
        setMarker(marker);
        imageCache = cache;
        label = labelView;
        file = thumbnail;
        // Arguments are the point, an x offset of 0, a y offset of minus the marker's intrinsic
        // height, and centre-bottom alignment, so the marker must be non-null.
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
        // With no label, both bubble methods return null.
        if (label != null) {
            // The label acts as the ImageTarget, so the thumbnail ends up as its left drawable.
            imageCache.load(file, label);
            label.setText(getTitle());
            label.setLayoutParams(layoutParams);
        }
        return label;
    }

    @Override
    public final Point getPixel() {
        return null;
    }
}
