package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Stand-in for the Google Maps v1 add-on ItemizedOverlay (not served): draws a list of items
 * with their markers and reports the tapped one.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focus;
	private int latSpanE6;
	private int lonSpanE6;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Puts the bottom centre of the drawable on the item point.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from createItem and measures their span.
	 */
	protected final void populate() {
		items.clear();
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			items.add(item);
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		latSpanE6 = items.isEmpty() ? 0 : maxLat - minLat;
		lonSpanE6 = items.isEmpty() ? 0 : maxLon - minLon;
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	public Item getFocus() {
		return focus;
	}

	/**
	 * This only stores the item, while the add-on also notifies the overlay's focus-change
	 * listener.
	 */
	public void setFocus(Item item) {
		focus = item;
	}

	public int getLatSpanE6() {
		return latSpanE6;
	}

	public int getLonSpanE6() {
		return lonSpanE6;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(item == focus ? 4 : 0);
		return marker != null ? marker : defaultMarker;
	}

	/**
	 * Passes the topmost item whose marker contains the tapped point to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, new Point());
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			projection.toPixels(items.get(i).getPoint(), at);
			if (marker != null && marker.getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas the add-on draws a skewed shadow of each
		// marker during that pass.
		if (shadow)
			return;
		Point at = new Point();
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
