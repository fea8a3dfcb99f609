/*
 * Handles the OK button of the catalog download-error dialog by finishing the activity instead of
 * retrying.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.content.DialogInterface;

final class DownloadErrorExitListener implements DialogInterface.OnClickListener {

    private final StartGuideActivity activity;

    DownloadErrorExitListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
