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
	private HashMap localeNames;
	private File map;
	private Rect parentRect;
	private Region[] subRegions;
	private HashSet tourIds;

	public Region(JsonObject root, Context context) {
		String s;
		subRegions = null;
		tourIds = null;
		id = root.getPrimitive("id").asString();
		JsonArray localeArray = root.getArray("locales");
		loadLocaleNames(localeArray);
		map = Storage.getTourDir(root.getPrimitive("map").asString());
		JsonPrimitive parentRectNode = root.getPrimitive("parent_map_tour_rect");
		if(parentRectNode == null || parentRectNode.asString().equals(""))
			s = null;
		else
			s = parentRectNode.asString().replace(" ", "");
		Rect rect = null;
		if(s != null) {
			// "x,y,width,height" in density-independent units
			rect = new Rect();
			String as[] = s.split(",");
			float f = ImageUtils.getDensity(context);
			rect.left = (int)(Integer.parseInt(as[0]) * f);
			rect.top = (int)(Integer.parseInt(as[1]) * f);
			rect.right = (int)(rect.left + Integer.parseInt(as[2]) * f);
			rect.bottom = (int)(rect.top + Integer.parseInt(as[3]) * f);
		}
		
		parentRect = rect;
		tourIds = new HashSet();
		JsonArray toursArray = root.getArray("tours");
		if(toursArray != null && toursArray.size() != 0) {
			for (JsonElement tourIdNode : toursArray) {
				tourIds.add(tourIdNode.toString());
			}
		}
		
		JsonArray subRegionsNode = root.getArray("sub_regions");
		if(subRegionsNode != null && subRegionsNode.size() != 0) {
			int i = subRegionsNode.size();			
			subRegions = new Region[i];
			for (int x = 0; x < i; x++)
				subRegions[x] = new Region((JsonObject)subRegionsNode.get(x), context);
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

	public final String getLocalizedName() {
		Locale locale = Locale.getDefault();
		String languageCode = locale.getLanguage();
		String nameLowweCase = languageCode.toLowerCase();
		String nameUpperCase = languageCode.toUpperCase();
		String regionName = null;
		if(localeNames.containsKey(nameLowweCase))
			regionName = (String)localeNames.get(nameLowweCase);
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
