/*
 * Holds one point of interest of a tour, parsed from a JSON object, with its texts, optional image
 * and audio files resolved under the parent's directory, and a trigger radius. Coordinates are
 * kept as integer microdegrees in a Point whose x is longitude and y is latitude. isWithinRadius
 * converts them back to degrees to measure the distance from a device location.
 */
package com.cynovik.smartguide.model;

import android.graphics.Point;
import android.location.Location;

import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;

import java.io.File;

public class Hotspot {
	protected String id;
	protected String parentId;
    protected String title;
    protected String subtitle;
    protected String image;
    protected File imageFile;
    protected String audio;
    protected File audioFile;
    protected int radius;
    protected Point point;
    protected boolean triggered;
        
    /**
     * Returns the node's string, or the given default when the key is absent and the node is null.
     */
    protected static String stringOrDefault(JsonPrimitive node, String defaultValue) {
        return node != null ? node.asString() : defaultValue;
    }
    
    public Hotspot(String parentId, JsonObject root) {
    	String id = root.get("id").toString();
        String title = stringOrDefault(root.getPrimitive("title"), "");
        
        String subtitle = stringOrDefault(root.getPrimitive("subtitle"), "");
        String image = stringOrDefault(root.getPrimitive("image"), null);
        String audio = stringOrDefault(root.getPrimitive("audio"), null);
        // Unlike the text fields, radius, latitude and longitude have no fallback, so a missing
        // key makes asString fail on null.
        int radius = Integer.parseInt(root.getPrimitive("radius").asString());
        // Degrees are scaled by 1E6 and truncated, e.g. latitude 51.5074 becomes 51507400.
        int latitude = (int) (Double.parseDouble(root.getPrimitive("latitude").asString()) * 1E6D);
        int longitude = (int) (Double.parseDouble(root.getPrimitive("longitude").asString()) * 1E6D); 
        
        this.parentId = parentId;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        // getFileInDir returns null for a null name, so a hotspot without image or audio keeps
        // null files.
        this.imageFile = Storage.getFileInDir(image, this.parentId);
        this.audio = audio;
        this.audioFile = Storage.getFileInDir(audio, this.parentId);
        this.radius = radius;
        this.point = new Point(longitude, latitude);
        this.triggered = false;
    }
    
    public final String getTitle() {
        return title;
    }
    
    /**
     * Location.distanceBetween writes metres into distance[0]. The hotspot counts as reached when
     * that distance is at most radius, with the boundary included.
     */
    public final boolean isWithinRadius(Location location) {
    	float distance[] = new float[1];
    	Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.y / 1E6D, point.x / 1E6D, distance);
        return distance[0] <= radius;
    }

	public final String getSubtitle() {
		return subtitle;
	}

	public final File getImageFile() {
		return imageFile;
	}

	public final File getAudioFile() {
		return audioFile;
	}

	public final Point getPoint() {
		return point;
	}
}
