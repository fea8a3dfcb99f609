/*
 * Layout params that tie an overlay child to a map coordinate, with gravity and pixel offsets
 * applied around that point.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;

public final class OverlayLayoutParams extends ViewGroup.LayoutParams {
    int gravity = Gravity.TOP | Gravity.LEFT;
    Point point = null;
    int offsetX = 0;
    int offsetY = 0;

    public OverlayLayoutParams(Point point, int offsetY) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.point = point;
        this.offsetX = 0;
        this.offsetY = offsetY;
        // With this gravity the child's bottom centre sits on the point, moved vertically by
        // offsetY.
        this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }
}
