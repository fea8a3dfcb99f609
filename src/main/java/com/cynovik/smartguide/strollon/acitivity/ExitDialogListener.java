/*
 * Handles the OK button of the extract-error dialog, which cannot be cancelled, by finishing the
 * activity.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    private final StartGuideActivity activity;

    ExitDialogListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
