package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on MapController (not served): moves and zooms its
 * MapView at once, without animation.
 */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.requestLayout();
		map.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Runs the given runnable, if any, once the map is at the point.
	 */
	public void animateTo(GeoPoint point, Runnable then) {
		setCenter(point);
		if (then != null)
			then.run();
	}

	private boolean setZoom(int zoom) {
		int old = map.zoom;
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		map.requestLayout();
		map.invalidate();
		return map.zoom != old;
	}

	public boolean zoomIn() {
		return setZoom(map.zoom + 1);
	}

	public boolean zoomOut() {
		return setZoom(map.zoom - 1);
	}

	/**
	 * Picks the closest zoom that shows both spans around the centre. Before the map has a size
	 * the spans are kept and applied when it gets one.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (map.getWidth() == 0 || map.getHeight() == 0) {
			map.pendingSpan = new int[] { latSpanE6, lonSpanE6 };
			return;
		}
		int zoom = MapView.MAX_ZOOM;
		map.zoom = zoom;
		while (zoom > MapView.MIN_ZOOM && (map.getLatitudeSpan() < latSpanE6 || map.getLongitudeSpan() < lonSpanE6))
			map.zoom = --zoom;
		setZoom(zoom);
	}
}
