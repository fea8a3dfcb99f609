/*
 * Dismisses the dialog for any button pressed, without touching the stored tour guide activity.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

/**
 * Dismisses a dialog
 */
final class DismissListener implements DialogInterface.OnClickListener {
    final TourGuideActivity activity;

    DismissListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
