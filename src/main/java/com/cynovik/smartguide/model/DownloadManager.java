/*
 * Builds request URLs for the guide server and passes them to the inherited download and post
 * methods. Each transfer is registered under a string key so it can later be paused or queried.
 * The catalog revision is fetched synchronously with a blocking HTTP GET. The catalog, map extra,
 * guide audio and tour product are handed to the base class with a target directory and a
 * callback. The constructor prepares the cache directory that most of these fetches write into,
 * and two key helpers make sure starting and pausing a transfer use the same string.
 */
package com.cynovik.smartguide.model;

import android.content.Context;
import android.os.Build;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager extends com.cynovik.download.DownloadManager {
	/**
	 * Directory under the storage root that receives the catalog, map extra and product downloads;
	 * the constructor sets it once.
	 */
	protected File cacheDir;
	/**
	 * Sent as device_serial in every URL and POST body built here, next to the device model.
	 */
	public String serial = SmartGuideApp.getInstallationId(context);
	public String deviceModel = Build.MODEL;

	public DownloadManager(Context context) {
		super(context);
		
		// Creates the cache directory before any download targets it; mkdirs also creates any
		// missing parents under the storage root.
		File cacheDir = new File(Storage.getRootDir(), "cache");
	    if (!cacheDir.isDirectory())
	        cacheDir.mkdirs();
	    this.cacheDir = cacheDir;
				
		ZipUtils.ensureDirectory(this.cacheDir);
        // Makes sure the shared files directory exists as well, since tour and map content is
        // resolved under it.
        ZipUtils.ensureDirectory(Storage.getFilesDir());
	}

	/**
	 * Key for an audio download. cancelAudio must build the same string as downloadAudio for the
	 * pause to reach the running transfer, e.g. tour "12" with locale "en" gives "audio_12_en".
	 */
	private static String audioKey(String tourId, String localeId) {
		return "audio_" + tourId + "_" + localeId;
	}
	
	/**
	 * Key for a tour product transfer, shared by fetchTourProduct and setTourPaused, e.g. product
	 * "p1" with locale "fr" gives "tour_p1_fr".
	 */
	private static String tourKey(String productId, String locale) {
		return "tour_" + productId + "_" + locale;
	}

	/**
	 * Returns the revision the server reports, or -1 when the status is not 2xx or the request
	 * throws. The finally block shuts the HTTP client down on every path.
	 */
	public final int fetchCatalogRevision() {
		int result = -1;
		int revision = 0;
		// app_revision is formatted from a Float with %s, so it appears as "1.0" in the query.
		String url = String.format(
				"http://%s/downloader/get_catalog_revision/?device_serial=%s&deviceType=%s&device_os=Android&"
						+ "catalog_name=%s&app_bundle=%s&app_revision=%s", SmartGuideApp.getServerHost(), serial,
				deviceModel, "root_test_region_strollon", "cynovik.smartguide.uk", Float.valueOf(1.0F));
		url = normalizeUrl(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			// Integer division by 100 keeps every 2xx code and rejects all others, e.g. 204 / 100
			// = 2 passes, while 404 / 100 = 4 returns -1.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				return result;
			// the revision is sent as up to four ASCII digits
			byte b[] = new byte[4];
			int read = response.getEntity().getContent().read(b, 0, 4);
			// Subtracting 48, the code of '0', turns each byte into a digit, so a body "317"
			// builds 3, 31, 317. If the body is empty, read returns -1, the loop is skipped and 0
			// is returned.
			for (int i = 0; i < read; i++)
				revision = revision * 10 + (b[i] - 48);
			AppLog.logInfo("DownloadManager", "CATALOG REVISION: " + revision);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return result;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return revision;
	}

	public final void fetchCatalog(DownloadCallback callback) {
		String url = String.format("http://%s/downloader/get_catalog/?device_os=Android&device_serial=%s&device_type=%s&"
						+ "catalog_name=%s&app_bundle=%s&app_revision=%s", SmartGuideApp.getServerHost(), serial,
				deviceModel, "root_test_region_strollon", "cynovik.smartguide.uk", Float.valueOf(1.0F));		
		AppLog.logInfo("DownloadManager", "GET CATALOG: " + url);		
		// Starts the catalog download into the cache directory under the key "catalog", the same
		// key isCatalogDownloading checks; no target file name is given.
		download("catalog", url, cacheDir.getAbsolutePath(), null, callback);
	}

	public final void downloadAudio(LocalizedTour localizedTour, DownloadCallback callback) {
		String tourId = localizedTour.getTourId();
		String localeId = localizedTour.getLocaleId();
		String url = String.format("http://%s/downloader/audio/?device_os=Android&&device_serial=%s&device_type=%s&"
						+ "catalog_name=%s&app_bundle=%s&app_revision=%s&product_id=%s&locale=%s", SmartGuideApp
						.getServerHost(), serial, deviceModel, "root_test_region_strollon", "cynovik.smartguide.uk",
				Float.valueOf(1.0F), tourId, localeId);
		AppLog.logInfo("DownloadManager", "GET CATALOG EXTRA: " + url);
		File guideAudio = localizedTour.getGuideAudio();
		// The audio is saved at the path the LocalizedTour already computed for its guide audio,
		// split here into parent directory and file name.
		download(audioKey(tourId, localeId), url, guideAudio.getParent(), guideAudio.getName(), callback);

	}

	public final void cancelAudio(String tourId, String localeId) {
		// Cancelling works by pausing the transfer registered under the matching audio key.
		setPaused(audioKey(tourId, localeId), true);
	}

	public final void setTourPaused(String tourId, String localeId, boolean paused) {
		setPaused(tourKey(tourId, localeId), paused);
	}

	public final boolean isCatalogDownloading() {
		return isDownloading("catalog");
	}


	public final void fetchMapExtra() {		
		String url = String.format("http://%s/downloader/get_map_file/?device_os=Android&device_serial=%s&device_type=%s"
				+ "&app_bundle=%s&app_revision=%s", SmartGuideApp.getServerHost(), serial, deviceModel, "cynovik.smartguide.uk", Float.valueOf(1.0F));
        AppLog.logInfo("DownloadManager", "GET MAP EXTRA: " + url);             
        // The map extra is stored under the key "map_extra" and reports to a MapExtraCallback
        // instead of a caller-supplied callback.
        download("map_extra", url, cacheDir.getAbsolutePath(), null, new MapExtraCallback());
	}

	/**
	 * Sends the purchase details as a POST body rather than a query string. The email fills both
	 * user_id and user_email, and the coupon parameter is appended only when the app has a coupon
	 * id.
	 */
	public final void fetchTourProduct(String productId,
			String locale, String email, String receipt, DownloadCallback callback) {
		
		String couponId = SmartGuideApp.getCouponId(context);
		String couponStr = couponId != null ? "&coupon=" + couponId : "";
		
		// The catalog revision stored by the application object is sent as an integer via %d.
		int catalogRevision = ((SmartGuideApp) context.getApplicationContext()).getCatalogRevision();				
        String url = "http://" + SmartGuideApp.getServerHost() + "/downloader/get_product/";        
        String data = String.format("device_os=Android&device_serial=%s&device_type=%s&app_bundle=%s&"
                + "app_revision=%s&catalog_name=%s&catalog_revision=%d&locale=%s&product_id=%s&store_name=paypal&user_id=%s&user_email=%s&receipt=%s%s", serial, deviceModel,
                "cynovik.smartguide.uk", Float.valueOf(1.0F), "root_test_region_strollon", Integer.valueOf(catalogRevision), locale, productId, email, email, receipt, couponStr);
        AppLog.logInfo("DownloadManager", "GET TOUR: URL: " + url);             
        post(tourKey(productId, locale), url, data, cacheDir.getAbsolutePath(), callback);
	}
}
