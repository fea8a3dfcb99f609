/*
 * Closes the dialog whose button was pressed, then finishes the tour guide activity, whichever
 * button it was.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

/**
 * Dismisses a dialog and finishes the activity
 */
final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final TourGuideActivity activity;

    DismissAndFinishListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
