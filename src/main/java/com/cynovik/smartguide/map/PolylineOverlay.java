/*
 * Draws the overlay's items, in list order, as one connected red 3-pixel polyline and ignores
 * every tap and touch. Two paths do the same walk: draw projects each item's GeoPoint through the
 * Google MapView projection, while drawItems projects each item's getPixel point through the
 * MapOverlayView and then scales it about the view centre. Fewer than two items draws nothing.
 */
package com.cynovik.smartguide.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

/**
 * overlay to draw polyline
 * 
 */
final public class PolylineOverlay extends MarkerOverlay {

	private Paint paint = null;

	public PolylineOverlay(MapView mapView, MapOverlayView overlayMapView) {
		super(null, mapView, overlayMapView);
		paint = new Paint();
		paint.reset();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private static void toPixels(final MapView mapView,
			final GeoPoint geoPoint, final Point point) {
		final Projection projection = mapView.getProjection();
		projection.toPixels(geoPoint, point);
	}

	/**
	 * Scales about the view centre: with scroll 0, width 400 and scale 2, centerX is 200 and a
	 * projected x of 250 becomes 200 + 50 * 2 = 300.
	 */
	private static void projectScaled(final MapOverlayView overlayMapView,
			final Point coord, final Point pixel) {
		final int centerX = overlayMapView.getScrollX() + overlayMapView.getWidth()
				/ 2;
		final int centerY = overlayMapView.getScrollY()
				+ overlayMapView.getHeight() / 2;
		float scale = overlayMapView.getScale();
		overlayMapView.toPixelInto(coord, pixel);
		pixel.x = (int) (centerX + (pixel.x - centerX)
				* scale);
		pixel.y = (int) (centerY + (pixel.y - centerY)
				* scale);
	}

	@Override
	public final void drawItems(final Canvas canvas, MapOverlayView overlayMapView) 
	{
		Point pt1=new Point();
		Point pt2=new Point(); 
		final int count = items.size();
		if(count>=2)
		{
			projectScaled(overlayMapView,((BaseOverlayItem)items.get(0)).getPixel(), pt1);
			for(int i=1;i<count;i++)
			{
				BaseOverlayItem item=(BaseOverlayItem)items.get(i);
				projectScaled(overlayMapView,item.getPixel(), pt2);
				canvas.drawLine(pt1.x, pt1.y,pt2.x, pt2.y, paint);
				// Swapping reuses the two Point objects: the end of this segment becomes the next
				// segment's start, so each item is projected once.
				Point temp=pt1;
				pt1=pt2;
				pt2=temp;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so the line is painted once per frame.
		if (shadow) {
			return;
		}
		Point pt1=new Point();
		Point pt2=new Point(); 
		final int count = items.size();
		if(count>=2)
		{
			toPixels(mapView,((BaseOverlayItem)items.get(0)).getPoint(), pt1);
			for(int i=1;i<count;i++)
			{
				BaseOverlayItem item=(BaseOverlayItem)items.get(i);
				toPixels(mapView,item.getPoint(), pt2);
				canvas.drawLine(pt1.x, pt1.y,pt2.x, pt2.y, paint);
				Point temp=pt1;
				pt1=pt2;
				pt2=temp;
			}
		}
		

	}

	/**
	 * Returning false leaves touches to other overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	@Override
	public final boolean handleTap(Point point, MapOverlayView overlayMapView) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

}
