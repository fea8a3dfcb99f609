package com.cynovik.smartguide.model;

import com.cynovik.data.node.JsonObject;

public final class Hint extends Hotspot {

	//the waypoint this hint belongs to
	private Waypoint waypoint = null;

	public Hint(String cacheKey, JsonObject obj, Waypoint waypoint) {
		super(cacheKey, obj);
		this.waypoint = waypoint;
	}

}
