/*
 * Drives the activity's download progress dialog for a locale tour: size events set its maximum,
 * and progress fractions are scaled to that maximum. On finish the locale is marked downloaded for
 * the tour and locale ids, and the file is loaded by a background task. An error closes the dialog
 * and shows the notice dialog.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;

/**
 * Listens for locale tour download progress
 */
final class LocaleDownloadCallback implements DownloadCallback {
    final CatalogLocaleTourActivity activity;

    LocaleDownloadCallback(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBaseInfo(int downloadSize) {
        activity.downloadDialog.setMax(downloadSize);
    }

    @Override
    public final void onError() {
        activity.downloadDialog.dismiss();
        activity.showDialog(CatalogLocaleTourActivity.DIALOG_NOTICE);
    }

    @Override
    public final void onFinish(String fileName) {
        AppLog.logInfo("LocaleActivity", "DOWNLOAD OK");
        ((SmartGuideApp)activity.getApplication()).markLocaleDownloaded(
                activity.tour.getTourId(), activity.tour.getLocaleId());

        //load the downloaded locale tour in background
        LocaleTourLoadTask task = new LocaleTourLoadTask(activity);
        // The downloaded file name is the task's single parameter.
        task.execute(new String[]{fileName});
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onProgress(float percentage) {
        // percentage is a fraction of the whole: 0.25 of a 2000 maximum sets 500, and the cast
        // truncates toward zero.
        activity.downloadDialog.setProgress((int) (percentage * activity.downloadDialog.getMax()));
    }

    @Override
    public final void onRemove() {
        activity.downloadDialog.dismiss();
    }

    @Override
    public final void onStart(int downloadSize) {
        activity.downloadDialog.setMax(downloadSize);
    }
}
