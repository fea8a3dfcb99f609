/*
 * Holds one deferred centerOn call, with its coordinate and animate flag, so MapOverlayView can
 * post it once the view has been measured.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;

final class CenterTask implements Runnable {
    final MapOverlayView owner;
    final Point point;
    final boolean animate;

    CenterTask(MapOverlayView mapOverlayView, Point coord, boolean smooth) 
    {
        owner = mapOverlayView;
        point = coord;
        animate = smooth;
    }

    @Override
    public final void run() 
    {
        owner.centerOn(point, animate);
    }
}
