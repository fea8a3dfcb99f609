/*
 * Handles the retry button of the download-error dialog: it closes the dialog, shows the progress
 * display again and restarts the catalog download with the activity's shared listener.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {

    private final StartGuideActivity activity;

    RetryDialogListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.strollOnView.showDownloadProgress();
        activity.introDownloader.fetchCatalog(activity.downloadListener);
    }
}
