/*
 * Overlay item for a MapPin: the pin's point supplies the GeoPoint and getPixel, its logo becomes
 * the centred marker, title and snippet are empty, and both bubble factories return null.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapView;
import com.cynovik.smartguide.model.MapPin;

final public class MarkerOverlayItem extends BaseOverlayItem {
	private MapPin source=null;
	public MarkerOverlayItem(MapPin pin) {
		super(toGeoPoint(pin.getPoint()), "", "");
		this.source=pin;
		Drawable drawable=source.getLogo();	
		int halfWidth=drawable.getIntrinsicWidth() / 2;
		int halfHeight=drawable.getIntrinsicHeight() / 2;
		// Bounds straddle the origin, so a 32 by 20 logo gets (-16, -10, 16, 10) and is drawn
		// centred on the pin's location.
		drawable.setBounds(-halfWidth, -halfHeight, halfWidth,halfHeight);
		this.setMarker(drawable);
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
