/*
 * Overlay item for a tour CoordinatePoint: getPixel returns the point's stored coordinate as it
 * is, and neither createBubbleView variant builds a view, both returning null.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;
import android.view.View;

import com.google.android.maps.MapView;
import com.cynovik.smartguide.model.CoordinatePoint;

public final class TourItem extends BaseOverlayItem
{
    private CoordinatePoint item = null;
    
    public TourItem(CoordinatePoint coordinatePoint){
        super(toGeoPoint(coordinatePoint.getPoint()), "", "");
        this.item = coordinatePoint;
    }
    
    @Override
    public final Point getPixel() {
        return item.getPoint();
    }

    @Override
    public final View createBubbleView(MapView mapView) {
        return null;
    }

    @Override
    public final View createBubbleView(MapOverlayView mapOverlayView) {
        return null;
    }

}
