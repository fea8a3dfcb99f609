package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

/**
 * Dismisses a dialog on pressing one of its buttons
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final TourGuideActivity activity;

    DismissDialogListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index is ignored, so every button of the dialog just closes it.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
