/*
 * Tile geometry and bitmap lookup that TileMapView draws from; it passes loadIfMissing false
 * during a pinch.
 */
package com.cynovik.smartguide.map;

import android.graphics.Bitmap;

public interface TileSource {
	int getTileSize();

	int getMinZoom();

	int getMaxZoom();

	int getTopPixels(final int zoom);

	int getHeightPixels(final int zoom);

	int getLeftPixels(final int zoom);

	int getWidthPixels(final int zoom);
	
	Bitmap getTile(final TileIndex index, final boolean loadIfMissing);

	void clearCache();

}
