/*
 * Serves map tiles from a read-only SQLite file located by the tour's map path and cache key. The
 * constructor reads the zoom range and tile side from the preferences table and the row and column
 * extent of the tiles at maxZoom; each geometry getter shifts that extent right by maxZoom - zoom
 * to get the covering tiles at a coarser level, then converts to pixels or to latitude and
 * longitude. getTile answers from the LRU cache and reads and decodes a blob only when asked to;
 * it needs the database that close shuts.
 */
package com.cynovik.smartguide.map;

import java.io.File;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.activity.TourGuideActivity;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour2;

/**
 * tile map data support from sqlite
 * 
 */
final public class SqliteTileProvider implements GeoTileSource {
	private int maxZoom = 0;
	private int minZoom = 0;
	private int tileSize = 0;
	private int minRow = 0;
	private int maxRow = 0;
	private int minCol = 0;
	private int maxCol = 0;
	private LruCache cache = null;
	private final SQLiteDatabase database;
	private final Tour2 config;
	private static final String tileWhereClause = String.format(
			"%s = ? and %s == ? and %s == ?", "zoom", "row", "col");

	@Override
	public final int getTileSize() {
		return tileSize;
	}

	@Override
	public final int getMinZoom() {
		return minZoom;
	}

	@Override
	public final int getMaxZoom() {
		return maxZoom;
	}

	@Override
	public final double getTop(int zoom) {
		// Each zoom step halves tile indices: minRow 1000 at maxZoom 16 becomes 1000 >> 2 = 250 at
		// zoom 14.
		int row = minRow >> (maxZoom - zoom);
		return tileToLatitude(row, zoom);
	}

	@Override
	public final double getBottom(int zoom) {
		// The +1 takes the top of the next row, which is the bottom edge of the last row.
		int row = (maxRow >> (maxZoom - zoom)) + 1;
		return tileToLatitude(row, zoom);
	}

	@Override
	public final int getTopPixels(int zoom) {
		return (minRow >> (maxZoom - zoom)) * tileSize;
	}

	@Override
	public final int getHeightPixels(int zoom) {
		int startRow = minRow >> (maxZoom - zoom);
		int endRow = maxRow >> (maxZoom - zoom);
		// With minRow 1000 and maxRow 1010 at maxZoom 16, zoom 14 spans rows 250 to 252, so 3 *
		// 256 = 768 pixels for 256-pixel tiles.
		return (endRow - startRow + 1) * tileSize;
	}

	@Override
	public final int getLeftPixels(int zoom) {
		return (minCol >> (maxZoom - zoom)) * tileSize;
	}

	@Override
	public final int getWidthPixels(int zoom) {
		int startCol = minCol >> (maxZoom - zoom);
		int endCol = maxCol >> (maxZoom - zoom);
		return (endCol - startCol + 1) * tileSize;
	}

	@Override
	public final double getLeft(int zoom) {
		return tileToLongitude(minCol >> (maxZoom - zoom), zoom);
	}

	@Override
	public final double getRight(int zoom) {
		return tileToLongitude((maxCol >> (maxZoom - zoom)) + 1, zoom);
	}

	public SqliteTileProvider(Tour2 tour, LruCache tileCache) {
		this.cache = tileCache;
		this.config = tour;
		File dbFile = Storage.getFileInDir(config.getMapPath(),
				config.getCacheKey());
		this.database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
				null, SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		maxZoom = (int) queryPreference("map.maxZoom");
		minZoom = (int) queryPreference("map.minZoom");
		tileSize = (int) queryPreference("map.tileSideLength");
		// The extent queries filter on maxZoom, so maxZoom must be read before them.
		minRow = queryExtent("MIN(%s)", "row");
		maxRow = queryExtent("MAX(%s)", "row");
		minCol = queryExtent("MIN(%s)", "col");
		maxCol = queryExtent("MAX(%s)", "col");
	}

	private float queryPreference(String name) {
		Cursor cursor = database.query("preferences", new String[] { "value" },
				"name = ?", new String[] { name }, null, null, null);
		cursor.moveToFirst();
		float value = cursor.getFloat(0);
		cursor.close();
		return value;
	}

	/**
	 * The aggregate template is filled with the column name, so MIN(%s) and row yield MIN(row)
	 * over the tiles at maxZoom.
	 */
	private int queryExtent(String aggregate, String column) {
		Cursor cursor = database.query("tiles", new String[] { String.format(
				aggregate, new Object[] { column }) }, "zoom = ?",
				new String[] { String.valueOf(maxZoom) }, null, null, null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		return value;
	}

	// Latitude of the upper edge of the given tile row
	private static double tileToLatitude(int tileY, int zoom) {
		// Inverse Web Mercator as used for slippy-map tiles: row 0 gives about 85.05 degrees and
		// row 2^(zoom-1) gives 0.
		double n = Math.PI * (1.0 - tileY * 2.0 / Math.pow(2.0, zoom));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	// Longitude of the left edge of the given tile column
	private static double tileToLongitude(int tileX, int zoom) {
		// Column 0 maps to -180 and column 2^zoom to 180; at zoom 1, column 1 is 0.
		return (((tileX * 360.0) / Math.pow(2.0, zoom)) - 180);
	}

	@Override
	public final Bitmap getTile(TileIndex index, boolean loadFromDatabase) {
		// The cache is keyed by TileIndex and depends on its equals and hashCode.
		Bitmap bitmap = (Bitmap) this.cache.get(index);

		if (bitmap == null) {
			// When loadFromDatabase is false a cache miss returns null without touching the
			// database.
			if (loadFromDatabase) {
				Cursor cursor = null;
				// TileIndex positions are relative to the map's first tile at that zoom; shift
				// binds looser than minus, so minCol 2000 at maxZoom 16 gives 500 at zoom 14 and x
				// 3 selects column 503.
				String[] selectionArgs = new String[] {
						String.valueOf(index.getZoom()),
						String.valueOf(index.getY() + (minRow >> maxZoom - index.getZoom())),
						String.valueOf(index.getX() + (minCol >> maxZoom - index.getZoom())) };
				try {
					cursor = database.query("tiles",
							new String[] { "image" }, tileWhereClause,
							selectionArgs, null, null, null);
					if ((cursor != null) && cursor.moveToFirst()) {
						byte[] blob = cursor.getBlob(0);
						cursor.close();
						try {
							bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
						} catch (OutOfMemoryError err) {
							AppLog.logError("OSMTileProvider", err.toString());
							TourGuideActivity.releaseMemory();
						}
						if (bitmap != null)
							this.cache.put(index, bitmap);
					}

				} finally {
					if (cursor != null)
						try {
							cursor.close();
						} catch (Exception ex) {
						}
				}
			}
		}
		return bitmap;
	}

	@Override
	public final void clearCache() {
		cache.evictAll();
	}

	/**
	 * close db tiles
	 */
	public final void close() {
		this.database.close();
	}
}
