/*
 * Parses one catalog tour from JSON into ids, a free flag, file locations for its images and
 * theme, sample picture files, route points, localized versions, an optional sponsor and an
 * optional position. Each LocalizedTour receives a reference to this tour and reads its product
 * id. getSelectedLocale chooses a language version lazily on its first call and keeps it.
 */
package com.cynovik.smartguide.model;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonElement;
import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;
import com.cynovik.data.node.JsonType;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class Tour {
	private String id;
	private String productId;
	private boolean free;
	private String thumbUrl;
	private File thumb;
	private String mapImageUrl;
	private File mapImage;
	private String themeUrl;
	private File theme;
	private ArrayList samplePictures;
	private String[] sampleUrls;
	private Sponsor sponsor;
	private ArrayList route;
	private Point point;
	private GeoPoint geoPoint;
	private int time;
	private int distance;
	private boolean needCharger;
	private ArrayList locales;
	private LocalizedTour selectedLocale;

	/**
	 * Returns the picture files and, as a side effect, fills sampleUrls with their absolute paths
	 * in the same order. A missing array yields an empty list and an empty array.
	 */
	private ArrayList loadSamplePictures(JsonArray samplePicturesRoot) {
		ArrayList samplePictures = null;
		if (samplePicturesRoot == null) {
			sampleUrls = new String[0];
			samplePictures = new ArrayList();
		}
		else {
			int len = samplePicturesRoot.size();
			samplePictures = new ArrayList(len);
			for (int i = 0; i < len; i++)
			{
				String url = ((JsonPrimitive) samplePicturesRoot.get(i)).asString();
				samplePictures.add(Storage.getTourDir(url));
			}

			sampleUrls = new String[samplePictures.size()];
			int index = 0;
			for (Object object : samplePictures) {
				File pictureObject = (File)object;
				sampleUrls[index] = pictureObject.getAbsolutePath();
				index++;
			}
		}
		
		return samplePictures;
	}

	/**
	 * route stays null when the key is absent or the array is empty. Otherwise each entry is a
	 * string handed to CoordinatePoint.
	 */
	private void loadRoute(JsonObject root) {
		if(!root.has("route"))
			return;
		JsonArray locations = root.getArray("route");
		if(locations.size() > 0)
		{
			route = new ArrayList(locations.size());
			for(int i = 0; i < locations.size(); i++)
				route.add(new CoordinatePoint(((JsonPrimitive)locations.get(i)).asString()));

		}
	}

	/**
	 * Returns null when the array is absent or when any element is not a dictionary, discarding
	 * locales already built. Otherwise it builds one LocalizedTour per element, in order.
	 */
	private ArrayList loadLocales(JsonArray localesRoot) {
		if(localesRoot != null) {
			int count = localesRoot.size();
			ArrayList list = new ArrayList(count);
			for(int i = 0; i < count; i++) {
				JsonElement element = localesRoot.get(i);
				if(element.getType() != JsonType.DICT) {
					list = null;
					break;
				}
				
				list.add(new LocalizedTour((JsonObject)element, this));
			}

			return list;
		}
		
		return null;
	}

	public final String getId() {
		return id;
	}

	public final void setFree(boolean free) {
		this.free = free;
	}
	
	public final String getProductId() {
		return productId;
	}

	public final boolean isFree() {
		return free;
	}

	public final File getThumb() {
		return thumb;
	}

	public final File getMapImage() {
		return mapImage;
	}

	public final File getTheme() {
		return theme;
	}

	public final ArrayList getSamplePictures() {
		return samplePictures;
	}
	
	
	public final String[] getSampleUrls() {
		return sampleUrls;
	}
	
	public final Sponsor getSponsor() {
		return sponsor;
	}

	public final ArrayList getRoute() {
		return route;
	}

	public final GeoPoint getGeoPoint()	{
		return geoPoint;
	}

	public final int getTime() {
		return time;
	}

	public final int getDistance() {
		return distance;
	}

	public final boolean isNeedCharger() {
		return needCharger;
	}

	public final ArrayList getLocales() {
		return locales;
	}

	public final LocalizedTour getSelectedLocale() {
		// An exact match on the device language wins and ends the loop. An "EN" entry is
		// remembered, but later elements are still checked. E.g. with locales en, fr, de on a
		// German device, en is stored first and then replaced by de. Without either match the
		// first locale is used. The choice is cached and not recomputed later.
		if(selectedLocale == null && locales != null && !locales.isEmpty()) {
			String language = Locale.getDefault().getLanguage();
			for (Object object : locales) {
				LocalizedTour locale = (LocalizedTour)object;
				if(locale.getLocaleId().equalsIgnoreCase(language)) {
					selectedLocale = locale;
					break;
				}
				
				if(locale.getLocaleId().equalsIgnoreCase("EN"))
                    selectedLocale = locale;
			}
			
			if(selectedLocale == null)
                selectedLocale = (LocalizedTour)locales.get(0);
		}
		return selectedLocale;
	}


	public Tour(JsonObject tourRoot) {
		
		id = tourRoot.getPrimitive("id").asString();		
		productId = tourRoot.getPrimitive("product_id").asString();
		
		// Only the exact text "FREE" marks the tour free; setFree can change the flag afterwards.
		free = ((JsonPrimitive) tourRoot.getPrimitive("is_free")).asString().equals("FREE");
		thumbUrl = tourRoot.getPrimitive("tour_thumb_image").asString();
        
		thumb = Storage.getTourDir(thumbUrl);
		
		JsonPrimitive tourMapImageUrlNode = tourRoot.getPrimitive("tour_map_image");  
		mapImageUrl = tourMapImageUrlNode != null ? tourMapImageUrlNode.asString() : null;		
		mapImage = tourMapImageUrlNode != null ? Storage.getTourDir(mapImageUrl) : null;

		JsonPrimitive tourBackgroundThemeNode = tourRoot.getPrimitive("tour_background_theme"); 
		themeUrl = tourBackgroundThemeNode != null ? tourBackgroundThemeNode.asString() : null;
		theme = tourBackgroundThemeNode != null ? Storage.getTourDir(tourBackgroundThemeNode.asString()) : null;

		samplePictures = loadSamplePictures(tourRoot.getArray("sample_pictures"));
	   
		time = Integer.parseInt(tourRoot.getPrimitive("time").asString());
		distance = Integer.parseInt(tourRoot.getPrimitive("distance").asString());
		// Only the exact text "True" sets needCharger.
		needCharger = tourRoot.getPrimitive("need_charger").asString().equals("True");
	   
		// productId is already assigned here, which the LocalizedTour constructors need to build
		// their audio paths and download keys.
		locales = loadLocales(tourRoot.getArray("locales"));
		loadRoute(tourRoot);
		
		// Only the first sponsor in the array is kept.
		if (tourRoot.has("sponsors")) {
            JsonArray sponsors = tourRoot.getArray("sponsors");
            sponsor = new Sponsor((JsonObject) sponsors.get(0));
        }

		
		// The position is optional and keyed on latitude alone; when latitude is present,
		// longitude is required. GeoPoint takes latitude before longitude, so point.y comes first.
		if (tourRoot.getPrimitive("latitude") != null) {
	        double latitude = Double.parseDouble(tourRoot.getPrimitive("latitude").asString());
	        double longitude = Double.parseDouble(tourRoot.getPrimitive("longitude").asString());
	        point = new Point((int)(longitude * 1E6D), (int)(latitude * 1E6D));
	        geoPoint = new GeoPoint(point.y, point.x); 
		}
	}
}
