/*
 * Builds a tree of catalog regions from JSON. Each node holds localized names, a map file, an
 * optional rectangle on its parent's map, the ids of the tours it lists and its child regions. The
 * constructor recurses into sub_regions, and findSubRegion searches that tree depth first.
 * filterTours and getLocalizedName answer from the set and map filled during construction.
 */
package com.cynovik.smartguide.model;

import android.content.Context;
import android.graphics.Rect;

import com.cynovik.util.ui.ImageUtils;
import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonElement;
import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class Region {
	private String id;
	/**
	 * Maps a language code to a display name; filled by loadLocaleNames.
	 */
	private HashMap localeNames;
	private File map;
	private Rect parentRect;
	private Region[] subRegions;
	/**
	 * Tour ids as strings, matched against Tour.getId in filterTours.
	 */
	private HashSet tourIds;

	public Region(JsonObject root, Context context) {
		String rectValue;
		subRegions = null;
		tourIds = null;
		id = root.getPrimitive("id").asString();
		JsonArray localeArray = root.getArray("locales");
		loadLocaleNames(localeArray);
		map = Storage.getTourDir(root.getPrimitive("map").asString());
		JsonPrimitive parentRectNode = root.getPrimitive("parent_map_tour_rect");
		// A missing or empty value leaves parentRect null. Otherwise spaces are stripped before
		// splitting.
		if(parentRectNode == null || parentRectNode.asString().equals(""))
			rectValue = null;
		else
			rectValue = parentRectNode.asString().replace(" ", "");
		Rect rect = null;
		if(rectValue != null) {
			// "x,y,width,height" in density-independent units
			rect = new Rect();
			String rectParts[] = rectValue.split(",");
			float density = ImageUtils.getDensity(context);
			// Origin and size are scaled by density, and the size is added to the scaled origin.
			// E.g. "10, 20, 100, 50" at density 2 gives left 20, top 40, right 220, bottom 140.
			rect.left = (int)(Integer.parseInt(rectParts[0]) * density);
			rect.top = (int)(Integer.parseInt(rectParts[1]) * density);
			rect.right = (int)(rect.left + Integer.parseInt(rectParts[2]) * density);
			rect.bottom = (int)(rect.top + Integer.parseInt(rectParts[3]) * density);
		}
		
		parentRect = rect;
		tourIds = new HashSet();
		JsonArray toursArray = root.getArray("tours");
		if(toursArray != null && toursArray.size() != 0) {
			for (JsonElement tourIdNode : toursArray) {
				// Each id is taken from the element's toString form.
				tourIds.add(tourIdNode.toString());
			}
		}
		
		JsonArray subRegionsNode = root.getArray("sub_regions");
		// Leaf regions keep subRegions null rather than an empty array, so callers of
		// getSubRegions must check for null.
		if(subRegionsNode != null && subRegionsNode.size() != 0) {
			int count = subRegionsNode.size();			
			subRegions = new Region[count];
			for (int i = 0; i < count; i++)
				subRegions[i] = new Region((JsonObject)subRegionsNode.get(i), context);
		} else {
			subRegions = null;
		}
	}

	private void loadLocaleNames(JsonArray localeArray) {
		
		localeNames = new HashMap(localeArray.size() * 2);
		for(int k = 0; k < localeArray.size(); k++) {
			JsonObject localeNode = (JsonObject) localeArray.get(k);
			String languageCode = localeNode.getPrimitive("language_code").asString();
			String name = localeNode.getPrimitive("name").asString();
			localeNames.put(languageCode, name);
		}
	}

	/**
	 * Compares each child's id before descending into that child and returns the first match in
	 * depth-first order, or null when no descendant matches. The region's own id is never
	 * compared.
	 */
	public final Region findSubRegion(String regionId) {
		Region region = null;
		if(this.subRegions != null) {
			for(int i = 0; i < subRegions.length; i++)
			{
				Region current = subRegions[i];
				if(regionId.equals(current.id))
				{
					region = current;
					break;
				}
				current = current.findSubRegion(regionId);
				if(current != null) {
					region = current;
					break;
				}
			}
		}
		return region;
	}

	public final String getId() {
		return id;
	}

	/**
	 * Keeps the input order and drops tours whose id is not listed for this region.
	 */
	public final ArrayList filterTours(ArrayList tours) {
		ArrayList tourList = new ArrayList(12);
		for (Object object : tours) {
			Tour tour = (Tour)object;
			if (tourIds.contains(tour.getId())) {
				tourList.add(tour);				
			}
		}
		return tourList;
	}

	/**
	 * Tries the device language in lower case, then in upper case, then the "en" entry. Returns
	 * null if none of those keys is present.
	 */
	public final String getLocalizedName() {
		Locale locale = Locale.getDefault();
		String languageCode = locale.getLanguage();
		String nameLowerCase = languageCode.toLowerCase();
		String nameUpperCase = languageCode.toUpperCase();
		String regionName = null;
		if(localeNames.containsKey(nameLowerCase))
			regionName = (String)localeNames.get(nameLowerCase);
		else 
			if(localeNames.containsKey(nameUpperCase))
				regionName = (String)localeNames.get(nameUpperCase);
			else
				regionName = (String)localeNames.get("en");
		return regionName;
	}

	public final File getMap() {
		return map;
	}

	public final Rect getParentRect() {
		return parentRect;
	}

	public final Region[] getSubRegions() {
		return subRegions;
	}
}
