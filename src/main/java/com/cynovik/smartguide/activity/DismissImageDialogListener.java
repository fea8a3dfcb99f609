/*
 * Dismisses dialog id 2 on the tour guide activity when the view is tapped; the image provider
 * shows that same id on an item click.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Closes the image view dialog
 */
final class DismissImageDialogListener implements View.OnClickListener {
    final TourGuideActivity activity;

    DismissImageDialogListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.dismissDialog(2);
    }
}
