/*
 * Builds a tile database by hand with SQLite and reads it back through SqliteTileProvider. A Tour2
 * parsed from a small plist names the database file through osm_file. The test creates that file
 * with a preferences table giving the zoom range and tile size, and a tiles table holding two PNG
 * tiles at zoom 16. The provider must then report the zoom range and map width, and serve a tile
 * from its LRU cache or from the database depending on the loadIfMissing flag.
 */
package com.cynovik.smartguide.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.util.ui.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SqliteTileProviderTest {

	@Test
	public void readsZoomRangeAndTileFromDatabase() throws Exception {
		String plist = "<plist><dict><key>product_id</key><string>t</string><key>language_code</key><string>en</string>"
				+ "<key>osm_file</key><string>map.sqlite</string><key>id</key><string>0</string><key>radius</key><string>20</string>"
				+ "<key>latitude</key><string>59.4</string><key>longitude</key><string>24.7</string></dict></plist>";
		Tour2 tour = new Tour2((JsonObject) XmlReader.read(new ByteArrayInputStream(plist.getBytes("UTF-8"))).getValue());
		// t_en matches the plist's product_id t and language_code en, which is where the provider
		// is expected to find map.sqlite.
		File file = Storage.getFileInDir("map.sqlite", "t_en");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE preferences (name TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE tiles (tilekey INTEGER PRIMARY KEY, zoom INTEGER, row INTEGER, col INTEGER, image BLOB)");
		// Keys as the provider reads them: zoom 15 to 16 and 256-pixel tiles, all stored as text.
		for (String[] pref : new String[][] { { "map.minZoom", "15" }, { "map.maxZoom", "16" }, { "map.tileSideLength", "256" } }) {
			ContentValues values = new ContentValues();
			values.put("name", pref[0]);
			values.put("value", pref[1]);
			db.insert("preferences", null, values);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Rows 100 and 101 with columns 200 and 201, all at zoom 16, each holding the same 4 by 4
		// PNG.
		for (int[] tile : new int[][] { { 100, 200 }, { 101, 201 } }) {
			ContentValues values = new ContentValues();
			values.put("zoom", 16);
			values.put("row", tile[0]);
			values.put("col", tile[1]);
			values.put("image", png.toByteArray());
			db.insert("tiles", null, values);
		}
		db.close();

		// The provider is given an LruCache of 8 entries, which the cache-only reads below depend
		// on.
		SqliteTileProvider provider = new SqliteTileProvider(tour, new LruCache(8));
		assertEquals(15, provider.getMinZoom());
		assertEquals(16, provider.getMaxZoom());
		// 512 pixels at zoom 16 is two 256-pixel tiles across, matching the two stored columns.
		assertEquals(512, provider.getWidthPixels(16));
		TileIndex second = new TileIndex(16, 1, 1);
		// Only cached tiles come back unless the database may be read.
		assertNull(provider.getTile(second, false));
		// Reading from the database fills the cache, so the next cache-only call finds the tile.
		assertNotNull(provider.getTile(second, true));
		assertNotNull(provider.getTile(second, false));
		// Zoom 15 has no rows, so the result is null even when the database may be read.
		assertNull(provider.getTile(new TileIndex(15, 0, 0), true));
		provider.close();
	}
}
