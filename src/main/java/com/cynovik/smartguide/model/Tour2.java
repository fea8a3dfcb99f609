/*
 * Builds a tour's map and route model from its JSON description. The map is either a custom image
 * in the tour's storage, with its pixel size and corner coordinates, or an OSM file path. The
 * waypoint array starts with an entry built from the tour object itself and its first start route,
 * followed by one entry per JSON waypoint paired with the route leaving it.
 */
package com.cynovik.smartguide.model;

import android.graphics.Point;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonElement;
import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonValue;

import java.util.TreeMap;

public class Tour2 {

	private String tourType = "normal";
	private boolean noRoutes = false;
	private String cacheKey = null;
	
	private boolean usesOsmFile = false;
	private String mapPath = null;
	
	private int mapWidth = 0, mapHeight = 0;
	private Point mapTopLeft = null;
	private Point mapBottomRight = null;
	
	private Waypoint[] waypoints = null;
	
	private int cursor = 0;
	
	private CoordinatePoint[] routes = null;
	
	public Tour2(JsonObject obj) {
		String productId = obj.getValue("product_id").asString();
		String languageCode = obj.getValue("language_code").asString();
		// Joins product id and language, so "t42" and "de" give "t42_de"; the key is passed to
		// Storage for the map and waypoint files.
		cacheKey = productId + "_" + languageCode;
		
		JsonValue tourTypeValue = obj.getValue("tour_type");
		// A missing tour_type replaces the "normal" default with null; the easter-egg check below
		// still works, because equalsIgnoreCase(null) is false.
		tourType = tourTypeValue == null ? null : tourTypeValue.asString();
		
		JsonObject customMap = (JsonObject)obj.get("custom_map");
		if (customMap != null) {
			String mapDir = Storage.getFileInDir("", cacheKey).getAbsolutePath();
			mapPath = mapDir + "/" + customMap.getValue("map_url").asString();
			
			// Spaces are removed first, so "1024, 768" gives a width of 1024 and a height of 768.
			String[] mapResolutionStr = customMap.getValue("map_resolution").asString().replace(" ", "").split(",");
			mapWidth = Integer.parseInt(mapResolutionStr[0]);
			mapHeight = Integer.parseInt(mapResolutionStr[1]);
			
			mapTopLeft = parsePoint(customMap.getValue("map_top_left_coordinate").asString());
			mapBottomRight = parsePoint(customMap.getValue("map_bottom_right_coordinate").asString());
			
		} else {
			mapPath = obj.getValue("osm_file").asString();
			usesOsmFile = true;
		}
		
		JsonArray waypoints = obj.getArray("waypoints");
		JsonArray startRoutes = obj.getArray("start_routes");
		JsonArray waypointRoutes = obj.getArray("waypoint_routes");
		
		//create waypoint_id -> waypoint_route map
		TreeMap<String, JsonObject> routeMap = new TreeMap<String, JsonObject>();
		// Keyed by from_waypoint so each waypoint finds the route leaving it; if two routes share
		// a key, the later one wins.
		if (waypointRoutes != null) {
			for (JsonElement wrNode : waypointRoutes) {
				JsonObject waypointRoute = (JsonObject)wrNode;
				routeMap.put(waypointRoute.getValue("from_waypoint").asString(), waypointRoute);
			}
		}
		
		cursor = 0;
		
		// Slot 0 holds the start point, so with no waypoints array the length is 1.
		this.waypoints = new Waypoint[waypoints == null ? 1 :(waypoints.size() + 1)];
		this.waypoints[0] = new Waypoint(cacheKey, obj, startRoutes != null && startRoutes.size() > 0 ? (JsonObject)startRoutes.get(0) : null);
		
		for (int i = 1; i < this.waypoints.length; i++) {
			assert(waypoints != null);
			JsonObject waypoint = (JsonObject)waypoints.get(i - 1);
			JsonObject waypointRoute = routeMap.get(waypoint.getValue("id").asString());
			this.waypoints[i] = new Waypoint(cacheKey, waypoint, waypointRoute);
		}
		
		if (obj.getValue("route") != null) {
			// Space-separated "lat,lon" pairs, so "48.1,11.5 48.2,11.6" yields two points; without
			// a route value, routes stays null.
			String[] routeArray = obj.getValue("route").asString().split(" ");
			int routeLength = routeArray.length;
			this.routes = new CoordinatePoint[routeLength];
			for (int i = 0; i < routeLength; i++) {
				this.routes[i] = new CoordinatePoint(routeArray[i]);
			}
		}
		
		// True for easter-egg tours, or when either route list is absent or empty; having only one
		// of the two lists still counts as no routes.
		noRoutes = "tour_easter_egg".equalsIgnoreCase(tourType) ||
				(startRoutes == null || startRoutes.size() == 0) ||
				(waypointRoutes == null || waypointRoutes.size() == 0);
	}
	
	private static Point parsePoint(String value) {
		String[] inputStr = value.replace(" ", "").split(",");
		// As in CoordinatePoint, the second value becomes x and the first becomes y, scaled by one
		// million and truncated toward zero.
		return new Point((int)(Double.parseDouble(inputStr[1]) * 1000000), (int)(Double.parseDouble(inputStr[0]) * 1000000));
	}
	
	public final boolean isNoRoutes()
	{
		return noRoutes;
	}
	
	public final String getCacheKey()
	{
		return this.cacheKey;
	}
	
	public final String getMapPath()
	{
		return this.mapPath;
	}
	
	public final boolean isUsesOsmFile()
	{
		return this.usesOsmFile;
	}
	
	public final int getMapWidth()
	{
		return this.mapWidth;
	}
	
	public final int getMapHeight()
	{
		return this.mapHeight;
	}
	
	public final Point getMapTopLeft()
	{
		return this.mapTopLeft;
	}
	
	public final Point getMapBottomRight()
	{
		return this.mapBottomRight;
	}
	
	public final Waypoint[] getWaypoints()
	{
		return this.waypoints;
	}
	
	public final CoordinatePoint[] getRoutes()
	{
		return this.routes;
	}
}
