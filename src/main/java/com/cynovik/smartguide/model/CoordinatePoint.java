package com.cynovik.smartguide.model;

import android.graphics.Point;

public final class CoordinatePoint {

	private Point point;
	
	public CoordinatePoint(String value) {
		String[] coordinate = value.split(",");
		double x = Double.parseDouble(coordinate[0]);
		double y = Double.parseDouble(coordinate[1]);
		point = new Point((int)(y * 1000000), (int)(x * 1000000));
	}
	
	public final Point getPoint()
	{
		return this.point;
	}
}
