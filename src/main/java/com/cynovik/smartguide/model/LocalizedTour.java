/*
 * Represents one language version of a Tour: localized titles, guide details, and file locations
 * for the guide image and audio. Its download key, the product id plus "_" plus the locale id,
 * links it to the app's per-locale download state and to the files directory that deleteDownload
 * removes. Download and purchase checks are answered by the SmartGuideApp instance reached through
 * the context.
 */
package com.cynovik.smartguide.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovik.download.ZipUtils;
import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;
import com.cynovik.smartguide.SmartGuideApp;

import java.io.File;

public final class LocalizedTour {
	public LocalizedTour(JsonObject root, Tour tour) {
		localeId = root.getPrimitive("locale_id").asString();
		localizedTitle = root.getPrimitive("localized_tour_title").asString();
		localizedSubtitle = root.getPrimitive("localized_tour_subtitle").asString();
		guideName = root.getPrimitive("guide_name").asString();
		JsonPrimitive guideSubtitleNode = root.getPrimitive("guide_subtitle");
		// guide_subtitle is optional and falls back to empty text, while guide_audio_url falls
		// back to null below.
		guideSubtitle = guideSubtitleNode != null ? guideSubtitleNode.asString() : "";
		
		guideImageUrl = root.getPrimitive("guide_image_url").asString();		
		guideImage = Storage.getTourDir(guideImageUrl);
		
		JsonPrimitive guideAudioUrlNode = root.getPrimitive("guide_audio_url");
		guideAudioUrl = guideAudioUrlNode != null ? guideAudioUrlNode.asString() : null;
		// The audio path is the product id followed directly by the URL string, with no separator
		// added, resolved under the catalog directory.
		guideAudio = guideAudioUrl != null ? Storage.getTourDir(tour.getProductId() + guideAudioUrl) : null;

		
		// E.g. product "p1" with locale "fr" gives "p1_fr", the name used for preferences and for
		// the locale's files directory.
		downloadKey = tour.getProductId() + "_" + localeId;
		this.tour = tour;
	}

	public final String getLocaleId() {
		return localeId;
	}
	
	public final boolean isLocaleDownloaded(Context context) {
		return ((SmartGuideApp) context.getApplicationContext()).isLocaleDownloaded(this.downloadKey);
	}
		
	public final String getLocalizedTitle() {
		return localizedTitle;
	}

	/**
	 * Answers through the app's purchase record for the whole product id, so every locale of one
	 * tour gives the same result.
	 */
	public final boolean isTourDownloaded(Context context) {
        SmartGuideApp app = (SmartGuideApp) context.getApplicationContext();
		return app.isTourLocaleBought(this.tour.getProductId());
	}

	public final String getLocalizedSubtitle() {
		return localizedSubtitle;
	}
	
	public final void deleteDownload(Context context) {
		String productId = this.tour.getProductId();
		String downloadKey = this.downloadKey;
		SharedPreferences preferences = context.getSharedPreferences("LocaleTourDownloaded", Context.MODE_PRIVATE);
		// the product counter tracks how many locales of the tour are downloaded
		int count = preferences.getInt(productId, 0);
		SharedPreferences.Editor editor = preferences.edit();
		// Decrements the per-product count without going below zero, e.g. 2 becomes 1 and 0 stays
		// 0, then clears this locale's entry.
		editor.putInt(productId, count > 0 ? count - 1 : 0);
		editor.putInt(downloadKey, 0);
		// commit writes synchronously, so the counters are stored before the files are removed.
		editor.commit();
		// Removes the per-locale directory named by the download key under the files root.
		ZipUtils.deleteRecursively(new File(Storage.getFilesDir(), downloadKey));
	}
	
	public final String getGuideName() {
		return guideName;
	}

	public final String getGuideSubtitle() {
		return guideSubtitle;
	}

	public final File getGuideImage() {
		return guideImage;
	}

	public final String getGuideAudioUrl() {
		return guideAudioUrl;
	}

	public final File getGuideAudio() {
		return guideAudio;
	}
	
	public final String getTourId() {
		return this.tour.getProductId();
	}
	
	public final String getDownloadKey() {
		return this.downloadKey;
	}
	
	private String localeId;
	private String localizedTitle;
	private String localizedSubtitle;
	private String guideName;
	private String guideSubtitle;
	private String guideImageUrl;
	private File guideImage;
	private String guideAudioUrl;
	private File guideAudio;
	private String downloadKey;
	private Tour tour;
}
