/*
 * Downloads the info pin plist for a locale on whatever thread runs it, then reports the outcome
 * to the callback. Up to three attempts are made, and the loop stops at the first one whose
 * download and rename both succeed.
 */
package com.cynovik.smartguide.strollon.download;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

final class WaypointsTask implements Runnable {

    final IntroDownloader downloader;
    final String locale;
    final WaypointsCallback callback;

    WaypointsTask(IntroDownloader downloader, String locale,
            WaypointsCallback callback) {
        this.downloader = downloader;
        this.locale = locale;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Server host, device serial and model come from the downloader, and the URL goes through
        // normalizeUrl before use.
        String infoPointsUrl = IntroDownloader
                .normalizeUrl(String
                        .format("http://%s/downloader/get_intro_waypoints/?device_os=Android&device_serial=%s&device_type=%s&app_bundle=%s&app_revision=%s&product_id=%s&locale=%s",
                                SmartGuideApp.getServerHost(),
                                downloader.serial, downloader.deviceModel,
                                "cynovik.smartguide.uk",
                                Float.valueOf(1.0F),
                                "StrollOn_EYE", locale));
        AppLog.logInfo("DownloadManager", "GET INFO POINTS: " + infoPointsUrl);
        // Counts the remaining attempts; it stays above zero only when a break ends the loop.
        int retryCount = 3;
        while (retryCount > 0) {
            try {
                // Written beside the pins file and renamed over it only when complete, so a broken
                // download keeps the previous pins.
                File partFile = new File(InfoPinFiles.pinsFile().getPath() + ".part");
                FileUtils.copyURLToFile(new URL(infoPointsUrl), partFile);
                // A failed rename counts as a failed attempt and is retried.
                if (!partFile.renameTo(InfoPinFiles.pinsFile())) {
                    throw new IOException("cannot replace " + InfoPinFiles.pinsFile());
                }
                break;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            retryCount--;
        }
        if (callback != null) {
            // Example: success on the second try leaves 2 and reports true, while three failures
            // leave 0 and report false. A null callback skips reporting.
            callback.onResult(retryCount > 0);
        }
    }
}
