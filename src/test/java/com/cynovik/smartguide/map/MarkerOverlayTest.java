/*
 * Checks how MarkerOverlay handles its items and taps on two kinds of map. On a MapView, a tap
 * position becomes a marker hit: the overlay reports the item index to the ItemTapListener, fills
 * that item's title view and adds the view to the map as a child, and it also computes a centre
 * from its items. On a MapOverlayView backed by a fixed tile source, items built from waypoint
 * JSON get pixel positions once the map is drawn. Taps are then handled in pixels, including after
 * the map has been scrolled.
 */
package com.cynovik.smartguide.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;
import com.cynovik.smartguide.model.Waypoint;
import com.cynovik.smartguide.strollon.view.TitleMarker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkerOverlayTest {

	@Test
	public void tapOnMarkerSelectsThatItemAndShowsItsBubble() {
		MapView mapView = new MapView(RuntimeEnvironment.getApplication(), null);
		// Laid out to 480 by 800 so the projection has a size to map between pixels and GeoPoints.
		mapView.layout(0, 0, 480, 800);
		GeoPoint first = new GeoPoint(59437000, 24745000);
		GeoPoint second = new GeoPoint(59440000, 24750000);
		Drawable marker = new ColorDrawable(0xff0000ff);
		// Bounds of -10 to 10 across and -20 to 0 down put the drawable above its point, with the
		// point at the bottom edge.
		marker.setBounds(-10, -20, 10, 0);
		TextView title = new TextView(RuntimeEnvironment.getApplication());
		MarkerOverlay overlay = new MarkerOverlay(null, mapView, null);
		overlay.addItems(Arrays.asList(new TitleMarker(marker, title, first, "first"),
				new TitleMarker(marker, null, second, "second")));
		final List<Integer> selected = new ArrayList<Integer>();
		overlay.setListener(new ItemTapListener() {
			public void onItemSelected(int i) {
				selected.add(i);
			}
		});
		mapView.getOverlays().add(overlay);
		mapView.getController().setCenter(first);
		// Centring on the first point and zooming to a span of 10000 E6 units keeps the two points
		// apart in pixels, so the tap can hit only one of them.
		mapView.getController().zoomToSpan(10000, 10000);

		// A tap just above the first item's point falls on its marker, not on the second one.
		Point at = mapView.getProjection().toPixels(first, new Point());
		// Ten pixels up lies inside the marker's vertical bounds of -20 to 0, so index 0 is
		// selected.
		overlay.onTap(mapView.getProjection().fromPixels(at.x, at.y - 10), mapView);

		assertEquals(Arrays.asList(0), selected);
		assertEquals("first", title.getText().toString());
		// The title view becomes the map's first child: the bubble.
		assertEquals(title, mapView.getChildAt(0));
	}

	@Test
	public void centreIsTheMeanOfManyHighLatitudeItemsAndStaysWhenThereAreNone() {
		MapView mapView = new MapView(RuntimeEnvironment.getApplication(), null);
		MarkerOverlay empty = new MarkerOverlay(null, mapView, null);
		// An empty overlay that has been refreshed keeps a centre latitude of 0.
		empty.refresh();
		assertEquals(0, empty.getCenter().getLatitudeE6());

		MarkerOverlay overlay = new MarkerOverlay(null, mapView, null);
		Drawable marker = new ColorDrawable(0xff0000ff);
		List<TitleMarker> items = new ArrayList<TitleMarker>();
		// Forty items at one latitude. Forty times 64000000 is 2,560,000,000, which is above the
		// int maximum of 2,147,483,647, yet the mean must still come out at exactly 64000000.
		for (int i = 0; i < 40; i++)
			items.add(new TitleMarker(marker, null, new GeoPoint(64000000, 25000000), "p" + i));
		overlay.addItems(items);
		assertEquals(64000000, overlay.getCenter().getLatitudeE6());
		assertEquals(25000000, overlay.getCenter().getLongitudeE6());
	}

	/** A 1000 x 1000 pixel map of one zoom level over 0.001 degrees each way, without tiles. */
	private static final class Square implements GeoTileSource {
		/**
		 * Left and bottom are 0 and right and top are 0.001, over 1000 pixels each way. That gives
		 * a single zoom level 0 and no tiles, since getTile always returns null.
		 */
		public double getLeft(int zoom) { return 0; }
		public double getRight(int zoom) { return 0.001; }
		public double getTop(int zoom) { return 0.001; }
		public double getBottom(int zoom) { return 0; }
		public int getTileSize() { return 256; }
		public int getMinZoom() { return 0; }
		public int getMaxZoom() { return 0; }
		public int getTopPixels(int zoom) { return 0; }
		public int getHeightPixels(int zoom) { return 1000; }
		public int getLeftPixels(int zoom) { return 0; }
		public int getWidthPixels(int zoom) { return 1000; }
		public Bitmap getTile(TileIndex index, boolean loadIfMissing) { return null; }
		public void clearCache() { }
	}

	/**
	 * Builds a stop from waypoint JSON with string coordinates; the position is used both as the
	 * id suffix and as the item index.
	 */
	private static MapMarkerOverlayItem stop(Context context, int position, String latitude, String longitude) {
		JsonObject json = new JsonObject();
		json.put("id", new JsonPrimitive("s" + position));
		json.put("radius", new JsonPrimitive("20"));
		json.put("latitude", new JsonPrimitive(latitude));
		json.put("longitude", new JsonPrimitive(longitude));
		json.put("image", new JsonPrimitive("none.png"));
		return new MapMarkerOverlayItem(context, new Waypoint("tour_en", json, null), position, false);
	}

	private static void draw(MapOverlayView map) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// as the parent does, the canvas follows the view's scroll
		canvas.translate(-map.getScrollX(), -map.getScrollY());
		map.draw(canvas);
	}

	private static boolean tap(MapOverlayView map, int x, int y) {
		// Hands the map a down event at (x, y); the result says whether the map handled the tap.
		return map.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapOnTileMapStopTellsTheListenerAndLaterTapsSkipABubbleNotDrawnYet() {
		Context context = RuntimeEnvironment.getApplication();
		MapOverlayView map = new MapOverlayView(context, null, new Square());
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		MarkerOverlay overlay = new MarkerOverlay(null, new MapView(context, null), map);
		// Two stops at the same latitude, 0.0002 degrees apart in longitude; the second one is
		// kept so its pixel can be tapped.
		MapMarkerOverlayItem second = stop(context, 2, "0.0009", "0.0003");
		overlay.addItems(Arrays.asList(stop(context, 1, "0.0009", "0.0001"), second));
		map.addOverlay(overlay);
		final List<Integer> selected = new ArrayList<Integer>();
		overlay.setListener(new ItemTapListener() {
			public void onItemSelected(int i) {
				selected.add(i);
			}
		});
		// Drawing fills in each item's pixel field, which the tap below reads.
		draw(map);

		// Tapping the second stop's own pixel selects index 1 and adds its bubble as the map's
		// only child.
		assertTrue(tap(map, second.pixel.x, second.pixel.y));
		assertEquals(Arrays.asList(1), selected);
		assertEquals(1, map.getChildCount());

		// the map is dragged away before the bubble's anchor was drawn in view, then tapped
		map.scrollBy(1000, 1000);
		draw(map);
		// After the scroll and redraw, a tap at (10, 10) must still count as handled, even though
		// the open bubble was not drawn in view.
		assertTrue(tap(map, 10, 10));
	}
}
