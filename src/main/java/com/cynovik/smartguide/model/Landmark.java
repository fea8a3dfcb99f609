/*
 * Parses a map landmark from JSON into its id, texts, link, a microdegree position with x as
 * longitude and y as latitude, and a logo bitmap. Every key read here is required; none has a
 * fallback.
 */
package com.cynovik.smartguide.model;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cynovik.data.node.JsonObject;

public final class Landmark {
	private String id;
	private Point point;
	private String title;
	private String subtitle;
	private String link;
	private Drawable logo;

	public Landmark(Resources resources, JsonObject root) {
		id = root.getPrimitive("id").asString();
		double latitude = Double.parseDouble(root.getPrimitive("latitude").asString());
		double longitude = Double.parseDouble(root.getPrimitive("longitude").asString());
		// Truncating the scaled degrees gives microdegrees, e.g. latitude 48.8584 becomes
		// 48858400.
		point = new Point((int)(longitude * 1E6D), (int)(latitude * 1E6D));
		title = root.getPrimitive("title").asString();
		subtitle = root.getPrimitive("subtitle").asString();
		link = root.getPrimitive("link").asString();
		// The logo is decoded from the file named by logo_url inside the map-file directory at
		// construction time.
		logo = new BitmapDrawable(resources, Storage.getMapFile(root.getPrimitive("logo_url").asString()).getAbsolutePath());
	}

	public final Point getPoint() {
		return point;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final Drawable getLogo() {
		return logo;
	}
}
