/*
 * Serves a tour's map tiles from JPEG files named by map path, zoom, x and y, keeping loaded
 * bitmaps in a shared LruCache keyed by TileIndex. The constructor derives the zoom range from the
 * map's pixel size. It also turns the tour's corner points, integers scaled by one million, into
 * geographic edges that stay the same at every zoom. Zoom 0 is the smallest level and getMaxZoom
 * is the full size.
 */
package com.cynovik.smartguide.map;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.activity.TourGuideActivity;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.util.ui.ImageUtils;

public final class CachedTileProvider implements GeoTileSource
{
    private LruCache cache;

    private final Tour2 source;
    private int zoomShift = 0;
    private double topLatitude = 0.0f;
    private double bottomLatitude = 0.0f;
    private double leftLongitude = 0.0f;
    private double rightLongitude = 0.0f;

    public CachedTileProvider(Tour2 tour, LruCache cache){
        this.cache = cache;
        source = tour;
        // number of halvings until the whole map fits into a single tile
        int w = source.getMapWidth(), h = source.getMapHeight(), zoom = 0;
        // Example: a 1000 by 600 map halves to 500 by 300, then to 250 by 150, so zoomShift is 2;
        // a map under 256 on both sides gets 0.
        while (w >= 256 || h >= 256) {
            w >>= 1;
            h >>= 1;
            ++zoom;
        }
        zoomShift = zoom;
        
        topLatitude = source.getMapTopLeft().y / 1e6;
        bottomLatitude = source.getMapBottomRight().y / 1e6;
        leftLongitude = source.getMapTopLeft().x / 1e6;
        rightLongitude = source.getMapBottomRight().x / 1e6;
    }

    @Override
    public final int getMinZoom() {
        return 0;
    }

    @Override
    public final int getMaxZoom() {
        return zoomShift;
    }

    @Override
    public final int getTileSize() {
        return 256;
    }

    @Override
    public final int getWidthPixels(int zoom) {
        // The full width is shifted right once per level below the maximum; with that 1000-pixel
        // map, zoom 0 gives 250 and zoom 2 gives 1000.
        return source.getMapWidth() >> (zoomShift - zoom);
    }

    @Override
    public final int getLeftPixels(int zoom) {
        return 0;
    }

    @Override
    public final int getHeightPixels(int zoom) {
        return source.getMapHeight() >> (zoomShift - zoom);
    }

    @Override
    public final int getTopPixels(int zoom) {
        return 0;
    }

    @Override
    public final double getLeft(int zoom) {
        return leftLongitude;
    }

    @Override
    public final double getRight(int zoom) {
        return rightLongitude;
    }

    @Override
    public final double getTop(int zoom) {
        return topLatitude;
    }

    @Override
    public final double getBottom(int zoom) {
        return bottomLatitude;
    }

    @Override
    public final Bitmap getTile(TileIndex tileIndex, boolean unusedFlag) {
        Bitmap tile = (Bitmap)cache.get(tileIndex);
        if (tile == null) {
            // On a cache miss the file is tried at most twice, and the first non-null bitmap is
            // cached and returned.
            for (int retries = 2; --retries >= 0; ) {
                try {
                    tile =  ImageUtils.loadBitmap(String.format("%s-%d-%d-%d.jpg", source.getMapPath(), tileIndex.getZoom(), tileIndex.getX(), tileIndex.getY()));
                    if (tile != null) {
                        cache.put(tileIndex, tile);
                        return tile;
                    }
                } catch (OutOfMemoryError e) {
                    AppLog.logError("TileProvider", e.toString());
                    TourGuideActivity.releaseMemory();
                }
            }
            return null;
        }
        return tile;
    }

    @Override
    public final void clearCache() {
        cache.evictAll();
    }
}
