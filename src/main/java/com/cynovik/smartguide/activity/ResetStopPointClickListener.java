/*
 * Closes the tour options dialog, sets the tour's saved stop point to 0 and opens tour mode.
 */
package com.cynovik.smartguide.activity;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Resets the saved stop point and opens tour mode
 */
final class ResetStopPointClickListener implements View.OnClickListener {
    final CatalogLocaleTourActivity activity;

    ResetStopPointClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissDialog(CatalogLocaleTourActivity.DIALOG_TOUR_OPTIONS);

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = activity.getSharedPreferences("LocaleTourStopPoint", 0);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the download key plus "StopPoint", so key "t1" gives "t1StopPoint".
        editor.putInt(activity.tour.getDownloadKey() + "StopPoint", 0);
        // commit writes synchronously, so the reset is stored before tour mode opens.
        editor.commit();

        activity.openTourMode();
    }
}
