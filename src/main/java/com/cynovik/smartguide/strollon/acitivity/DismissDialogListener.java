/*
 * Closes the about dialog (id 4) when it is tapped; onCreateDialog attaches this listener to that
 * dialog's decor view.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

    private final StartGuideActivity activity;

    DismissDialogListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.dismissDialog(4);
    }
}
