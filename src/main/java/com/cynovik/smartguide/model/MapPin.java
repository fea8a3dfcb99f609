/*
 * Parses a map pin from JSON into an id, a microdegree Point with x as longitude and y as
 * latitude, and a logo drawable read from the map-file directory.
 */
package com.cynovik.smartguide.model;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cynovik.data.node.JsonObject;

public final class MapPin {
	private String id;
	private Drawable logo;
	private Point point;
	
	public MapPin(Resources res, JsonObject root) {
		logo = null;
		point = null;
	    id = root.getPrimitive("id").asString();        
        double latitude = Double.parseDouble(root.getPrimitive("latitude").asString());
        double longitude = Double.parseDouble(root.getPrimitive("longitude").asString());
        // Truncation goes toward zero, e.g. longitude -0.1278 becomes -127800.
        point = new Point((int)(longitude * 1E6D), (int)(latitude * 1E6D));
        logo = new BitmapDrawable(res, Storage.getMapFile(root.getPrimitive("logo_url").asString()).getAbsolutePath());
    }
	
	public final Drawable getLogo() {
	    return logo;
	}

	public final Point getPoint() {
	    return point;
	}
}
