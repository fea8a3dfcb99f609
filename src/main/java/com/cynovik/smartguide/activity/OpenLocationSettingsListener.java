/*
 * From any dialog button, opens the device's location source settings screen, then dismisses the
 * dialog.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Shows location source settings window of the device
 */
final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    final TourGuideActivity activity;

    OpenLocationSettingsListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An implicit intent, so the system picks the settings activity.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.dismiss();
    }
}
