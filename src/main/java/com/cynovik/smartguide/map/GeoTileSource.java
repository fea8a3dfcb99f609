/*
 * Adds a map's geographic edges, per zoom, to a tile source.
 */
package com.cynovik.smartguide.map;

public interface GeoTileSource extends TileSource {
    public double getLeft(int zoom);

    public double getRight(int zoom);

    public double getTop(int zoom);

    public double getBottom(int zoom);
}
