/*
 * Adds intro-specific downloads to the download manager. fetchWaypoints runs WaypointsTask on a
 * new thread, so its callback arrives off the UI thread. downloadInfoAudio downloads one
 * waypoint's audio for a locale into the storage directory.
 */
package com.cynovik.smartguide.strollon.download;

import android.content.Context;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.model.DownloadManager;

public final class IntroDownloader extends DownloadManager {

	public IntroDownloader(Context context) {
		super(context);
	}

	public final void fetchWaypoints(String locale, WaypointsCallback callback) {
		new Thread(new WaypointsTask(this, locale, callback)).start();
	}

	public final void downloadInfoAudio(String waypointId, String locale,
			DownloadCallback callback) {
		String infoAudioUrl = String
				.format("http://%s/downloader/get_intro_waypoint_audio/?device_os=Android&device_serial=%s&device_type=%s&app_bundle=%s&app_revision=%s&product_id=%s&locale=%s&id=%s",
						SmartGuideApp.getServerHost(), serial, deviceModel,
						"cynovik.smartguide.uk", Float.valueOf(1.0F),
						"StrollOn_EYE", locale, waypointId);
		AppLog.logInfo("DownloadManager", "GET INFO AUDIO: " + infoAudioUrl);
		// The first argument is built from the waypoint id and the locale; for example, waypoint 7
		// with en gives info_audio_7_en.
		download("info_audio_" + waypointId + "_" + locale, infoAudioUrl,
				InfoPinFiles.getFilesDir().getAbsolutePath(), null, callback);
	}
}
