/*
 * Builds one info point from a JSON object, copying its text fields and turning the latitude and
 * longitude strings into a map GeoPoint.
 */
package com.cynovik.smartguide.strollon.download;

import com.google.android.maps.GeoPoint;
import com.cynovik.data.node.JsonObject;

public final class InfoPoint {

	private String audio;
	private String pointId;
	private String image;
	private String title;
	private String subtitle;
	private GeoPoint location;

	public InfoPoint(JsonObject json) {
		audio = json.get("audio").getValue();
		pointId = json.get("id").getValue();
		image = json.get("image").getValue();
		title = json.get("title").getValue();
		subtitle = json.get("subtitle").getValue();
		float latitude = Float.parseFloat(json.get("latitude").getValue());
		float longitude = Float.parseFloat(json.get("longitude").getValue());
		// GeoPoint takes integer microdegrees, so latitude 51.5 becomes 51500000, and the cast
		// drops any fraction beyond six decimals.
		location = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
	
	public final String getAudio() {
		return audio;
	}

	public final String getPointId() {
		return pointId;
	}

	public final GeoPoint getLocation() {
		return location;
	}

	public final String getTitle() {
		return title;
	}
	public final String getSubtitle() {
		return subtitle;
	}
}
