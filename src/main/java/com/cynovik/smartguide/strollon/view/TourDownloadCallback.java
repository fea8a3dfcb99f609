/*
 * Drives the download progress dialog from download events. On finish it marks the locale as
 * downloaded and starts PackageLoadTask to unpack the package. An error closes the dialog and
 * sends message 7, a removal only closes it, and a pause does nothing.
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.LocalizedTour;

final class TourDownloadCallback implements DownloadCallback {

    final StrollOnDialogHandler owner;
    LocalizedTour tour;

    TourDownloadCallback(StrollOnDialogHandler handler,
            LocalizedTour localizedTour) {
        owner = handler;
        tour = localizedTour;
    }

    @Override
    public final void onBaseInfo(int totalLength) {
        owner.downloadProgress.setMax(totalLength);
    }

    @Override
    public final void onStart(int length) {
        owner.downloadProgress.setMax(length);
    }

    @Override
    public final void onError() {
        owner.downloadProgress.dismiss();
        owner.sendEmptyMessage(7);
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRemove() {
        owner.downloadProgress.dismiss();
    }

    @Override
    public final void onProgress(float progress) {
        // Progress is scaled by the current maximum and truncated; for example, a max of 5000 and
        // progress 0.4 give 2000.
        owner.downloadProgress.setProgress((int) (owner.downloadProgress
                .getMax() * progress));
    }

    @Override
    public final void onFinish(String localFileName) {
        AppLog.logInfo("StrollOnView", "DOWNLOAD OK");
        ((SmartGuideApp) owner.view.getContext().getApplicationContext())
                .markLocaleDownloaded(tour.getTourId(), tour.getLocaleId());
        // The task reads tour and owner from this callback and receives the downloaded file path
        // as its only parameter.
        new PackageLoadTask(this).execute(new String[]{localFileName});
    }
}
