/*
 * Parses a "latitude,longitude" string into a Point in microdegrees, with longitude as x and
 * latitude as y; for example, "48.1,11.5" gives (11500000, 48100000).
 */
package com.cynovik.smartguide.model;

import android.graphics.Point;

public final class CoordinatePoint {

	private Point point;
	
	public CoordinatePoint(String value) {
		String[] coordinate = value.split(",");
		double latitude = Double.parseDouble(coordinate[0]);
		double longitude = Double.parseDouble(coordinate[1]);
		point = new Point((int)(longitude * 1000000), (int)(latitude * 1000000));
	}
	
	public final Point getPoint()
	{
		return this.point;
	}
}
