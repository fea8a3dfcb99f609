/*
 * Overlay item for a Landmark: the landmark's point gives the GeoPoint and getPixel, its title and
 * subtitle become title and snippet, its logo becomes a centred marker, and no bubble view is
 * built.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapView;
import com.cynovik.smartguide.model.Landmark;

/**
 * 
 * to draw marker on map
 * 
 */
final public class PoiOverlayItem extends BaseOverlayItem {

	// source information for this item
	private Landmark source = null;

	public PoiOverlayItem(Landmark landmark) {
		super(toGeoPoint(landmark.getPoint()), landmark.getTitle(), landmark
				.getSubtitle());
		this.source = landmark;
		Drawable drawable = source.getLogo();
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		// Centres the logo on the point; with an odd size integer division trims a pixel, so a
		// 25-wide logo gets bounds -12 to 12, 24 pixels wide.
		drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
		setMarker(drawable);
	}

	@Override
	public final View createBubbleView(MapView mapView) {
		return null;
	}

	@Override
	public final View createBubbleView(MapOverlayView overlayMapView) {
		return null;
	}

	@Override
	public final Point getPixel() {
		return source.getPoint();
	}

}
