/*
 * Draws a tile map with geographic content on top: marker overlays, a single position marker and
 * child views anchored at coordinates. Coordinates are integers scaled by one million, mapped
 * linearly between the tile source's edges onto the map's pixel size, and the tap handler applies
 * the inverse mapping. Drawing scales each anchored item about the view centre by the current
 * scale, and drawChild stores each child's drawn point in its tag so taps can be routed to it. A
 * centerOn call made before the first visible measure is held and posted from onMeasure.
 */
package com.cynovik.smartguide.map;

import com.cynovik.smartguide.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cynovik.smartguide.model.Tour2;
import com.cynovik.util.ui.ImageUtils;

import java.util.Iterator;
import java.util.LinkedList;

public final class MapOverlayView extends TileMapView {
    private Drawable marker;
    private Point center;
    private LinkedList overlays = new LinkedList();
    private Rect hitRect = new Rect();
    private boolean laidOut = false;
    private Runnable pendingCenter = null;
    private final Tour2 source;

    public MapOverlayView(Context context, Tour2 tour, GeoTileSource source) {
        super(context, source);
        
        this.source = tour;
        
        // The cast requires the zoom controls to sit in a FrameLayout; they are given a height of
        // 98 density-independent pixels and right gravity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.zoomControls.getZoomControls().getLayoutParams();
        layoutParams.height = (int)(98.0f * getResources().getDisplayMetrics().density);
        layoutParams.gravity = Gravity.RIGHT;
    }

    final Point toPixel(Point coord) 
    {
        Point pixel = new Point();
        toPixelInto(coord, pixel);
        return pixel;
    }

    /**
     * Example: with left 10,000,000, right 10,100,000 and mapWidth 1000, a coord.x of 10,050,000
     * gives pixel.x 500; y uses top and bottom the same way, so when bottom is numerically smaller
     * than top, pixels still grow downward.
     */
    final void toPixelInto(Point coord, Point pixel) 
    {
        GeoTileSource tp = (GeoTileSource)this.tileProvider;
        double left = tp.getLeft(this.zoom) * 1000000;
        double right = tp.getRight(this.zoom) * 1000000;
        double top = tp.getTop(this.zoom) * 1000000;
        double bottom = tp.getBottom(this.zoom) * 1000000;
        pixel.x = (int)((coord.x - left) / (right - left) * this.mapWidth);
        pixel.y = (int)((coord.y - top) / (bottom - top) * this.mapHeight);
    }

    public final void centerOn(Point coord, boolean smooth) 
    {
        // before the first measure pass the view size is unknown, so defer
        if (!laidOut) {
            pendingCenter = new CenterTask(this, coord, smooth);
            return;
        }
        // Subtracting half the view size puts the coordinate at the view's centre rather than at
        // its top-left corner.
        Point pixel = toPixel(coord);
        pixel.x -= getWidth() / 2;
        pixel.y -= getHeight() / 2;
        scrollClamped(pixel.x, pixel.y, smooth);
    }

    public final void addOverlay(MarkerOverlay overlay) 
    {
        overlays.add(overlay);
        invalidate();
    }

    @Override
    public final void addView(View view, int index, android.view.ViewGroup.LayoutParams layoutParams) 
    {
        // Only children with OverlayLayoutParams are added; any other view, including one with
        // null params, is dropped without error, which lets drawChild and onLayout cast the params
        // unconditionally.
        if (layoutParams != null && (layoutParams instanceof OverlayLayoutParams)) {
            super.addView(view, index, layoutParams);
        }
    }

    final Rect getVisibleBounds() 
    {
        return clipBounds;
    }

    final float getScale() 
    {
        return super.scale;
    }

    @Override
    protected final boolean drawChild(Canvas canvas, View child, long drawingTime) 
    {
        // Children sit around the origin after onLayout, so the canvas is translated to the
        // anchor's scaled point; anchors outside clipBounds are not drawn and report false.
        OverlayLayoutParams layoutParams = (OverlayLayoutParams)child.getLayoutParams();
        Point pixel = toPixel(layoutParams.point);
        int centerX = getScrollX() + getWidth() / 2;
        int centerY = getScrollY() + getHeight() / 2;
        boolean result;
        if (clipBounds.contains(pixel.x, pixel.y)) 
        {
            // The anchor is scaled about the view centre: with centerX 500, pixel.x 600 and scale
            // 2, x is 700.
            int x = (int)((pixel.x - centerX) * scale + centerX);
            int y = (int)((pixel.y - centerY) * scale + centerY);
            // The tag keeps this drawn point for hit-testing in onSingleTapConfirmed.
            child.setTag(new Point(x, y));
            int saveCount = canvas.save();
            canvas.translate(x, y);
            result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);
            // A true result from the child asks for another frame, so the view invalidates itself
            // again.
            if (result)
                invalidate();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getScrollX() + getWidth() / 2;
        int centerY = getScrollY() + getHeight() / 2;
        // Overlays draw after the tiles in the order they were added, and the position marker is
        // drawn last, above them.
        for (Iterator iterator = overlays.iterator();iterator.hasNext();) {
            MarkerOverlay overlay = (MarkerOverlay)iterator.next();
            overlay.drawItems(canvas, this);
        }
        
        if (center != null) {
            Point point = toPixel(center);
            // The marker is shown only when its pixel falls within the scroll limits and the
            // visible bounds.
            if (point.x >= minScrollX && point.x <= maxScrollX
                    && point.y >= minScrollY
                    && point.y <= maxScrollY
                    && clipBounds.contains(point.x, point.y)) {
                // The drawable is loaded and given its bounds once, then reused on later frames.
                if (marker == null) {
                    Resources resources = getContext().getResources();
                    Drawable drawable = resources
                            .getDrawable(R.drawable.positionmarker);
                    // When getDensity returns 2, unitsPerPixel is 0.75, shifting the marker by 6 px
                    // right and 2 px down from centred.
                    float unitsPerPixel = 1.5F / ImageUtils.getDensity(getContext());
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    int left = (int) (5.0F / unitsPerPixel) - width / 2;
                    int top = (int) (2.0F / unitsPerPixel) - height / 2;
                    drawable.setBounds(left, top, width + left, height + top);
                    marker = drawable;
                }
                int x = (int) ((point.x - centerX) * scale
                        + centerX);
                int y = (int) ((point.y - centerY) * scale
                        + centerY);
                canvas.save();
                canvas.translate(x, y);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Each child is laid out relative to its anchor at (0,0), not at a screen position;
            // drawChild supplies the anchor by translating the canvas.
            OverlayLayoutParams layoutParams = (OverlayLayoutParams) child
                    .getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int gravityX = 0;
            int gravityY = 0;

            // Any other horizontal gravity leaves 0.
            switch (layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                gravityX = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                gravityX = -width / 2;
                break;
            case Gravity.RIGHT:
                gravityX = -width;
                break;
            }
            
            switch (layoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                gravityY = 0;
                break;
            case Gravity.BOTTOM:
                gravityY = -height;
                break;
            case Gravity.CENTER_VERTICAL:
                gravityY = -height / 2;
                break;
            }
            
            // Example: a 40 by 30 child with CENTER_HORIZONTAL and BOTTOM gravity and offsetY -10
            // gets left -20 and top -40, so its bottom centre sits 10 pixels above the anchor.
            left = gravityX + layoutParams.offsetX;
            top = gravityY + layoutParams.offsetY;
            child.layout(left, top, left + width, top + height);
        }
        
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure while visible marks the view as laid out and posts the held centerOn
        // call, so it runs after this pass once the size is known.
        if (!laidOut && getVisibility() == View.VISIBLE) {
            laidOut = true;
            if (pendingCenter != null)
                post(pendingCenter);
        }
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Children are measured with the parent's own specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // The tap is shifted into content coordinates by adding the scroll position.
        int scrollX = (int) (event.getX() + getScrollX());
        int scrollY = (int) (event.getY() + getScrollY());
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            // A child not yet drawn inside clipBounds has no drawn position to hit-test.
            if (!(child.getTag() instanceof Point))
                continue;
            Point centerPoint = (Point) child.getTag();
            // The tap is taken relative to the child's drawn anchor, the same anchor-relative
            // frame in which onLayout placed the child.
            int viewX = scrollX - centerPoint.x;
            int viewY = scrollY - centerPoint.y;
            child.getHitRect(hitRect);
            if (hitRect.contains(viewX, viewY)) {
                // The event is moved into the child's own coordinates for dispatch, then moved
                // back by the same amount if the child does not consume it.
                event.offsetLocation(
                        getScrollX()-centerPoint.x-child.getLeft(),
                        getScrollY()-centerPoint.y-child.getTop());
                if (child.dispatchTouchEvent(event)) {
                    // A consumed event is followed by an ACTION_UP so the child sees a complete
                    // press and release.
                    event.setAction(MotionEvent.ACTION_UP);
                    child.dispatchTouchEvent(event);
                    return true;
                }
                event.offsetLocation(
                        child.getLeft() + centerPoint.x - getScrollX(),
                        child.getTop() + centerPoint.y - getScrollY());
            }
            scrollX = viewX + centerPoint.x;
            scrollY = viewY + centerPoint.y;
        }
        // convert the tapped pixel back into map coordinates
        Point pixel = new Point((int) event.getX() + getScrollX(),
                (int) event.getY() + getScrollY());
        // Example: with left 10,000,000, right 10,100,000 and mapWidth 1000, pixel.x 500 gives
        // coord.x 10,050,000.
        Point coord = new Point();
        GeoTileSource tp = (GeoTileSource) this.tileProvider;
        double left = tp.getLeft(zoom) * 1000000;
        double right = tp.getRight(zoom) * 1000000;
        double top = tp.getTop(zoom) * 1000000;
        double bottom = tp.getBottom(zoom) * 1000000;
        // Inverse of toPixelInto.
        coord.x = (int) (left + pixel.x * (right - left)
                / mapWidth);
        coord.y = (int) (top + pixel.y * (bottom - top)
                / mapHeight);
        for (Iterator iterator = overlays.iterator(); iterator.hasNext();) {
            MarkerOverlay overlay = (MarkerOverlay) iterator.next();
            if (overlay.handleTap(coord, this))
                return true;
        }
        
        return false;
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility)
    {
        // Hiding the view clears the tile source's cache so its bitmaps can be freed.
        if (visibility != View.VISIBLE) {
            getTileProvider().clearCache();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Only stores the coordinate for the position marker; it neither redraws nor scrolls, and the
     * marker appears on the next onDraw.
     */
    public final void setCenter(Point center) {
        this.center = center;
    }


    public final void recenter()
    {
        // Animates to the stored marker coordinate and does nothing while none is set; before
        // layout the call is deferred like any other centerOn call.
        if (center != null) {
            centerOn(center, true);
        }
    }
}
