/*
 * Abstract base for Google Maps overlay items: it adds an enabled flag, records the marker passed
 * to setMarker so getMarkerDrawable can return it, and leaves subclasses to supply bubble views
 * and the source point returned by getPixel. Subclasses build their GeoPoint through toGeoPoint
 * from that same point.
 */
package com.cynovik.smartguide.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * 
 * base class for items drawn on the map
 *
 */
public abstract class BaseOverlayItem extends OverlayItem {

	protected boolean enabled=false;
	protected Point pixel=null;

	public final void setEnabled(boolean enable) {
		enabled=enable;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final Drawable getMarkerDrawable() {
		return mDrawable;
	}
	
	@Override
	public Drawable getMarker(int stateBitset) {
		return super.getMarker(stateBitset);
	}
	
	public BaseOverlayItem(GeoPoint aGeoPoint, String aTitle, String aSnippet) {
		super(aGeoPoint, aTitle, aSnippet);
	}
	
	/**
	 * GeoPoint takes latitude then longitude in microdegrees, so y is read as latitude and x as
	 * longitude, each already scaled by one million.
	 */
	protected static GeoPoint toGeoPoint(Point pixel){
		return (new GeoPoint(pixel.y, pixel.x));
	}
	
	private Drawable mDrawable=null;
	@Override
	public void setMarker(Drawable aMarker) {
		super.setMarker(aMarker);
		mDrawable = aMarker;
	}
	
	abstract public View createBubbleView(MapView mapview);

	abstract public View createBubbleView(MapOverlayView overlayMapView);
	
	abstract public Point getPixel();

	boolean hitTest(Point tapPoint) {
		return false;
	}


}
