/*
 * Dismisses a dialog of the catalog tour screen and opens the system add-account screen, limited
 * to accounts of type com.google.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the device's add-account screen, for the Google account a purchase needs
 */
final class ConfirmListener implements DialogInterface.OnClickListener {
    final CatalogLocaleTourActivity activity;

    ConfirmListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog is gone when the user comes back from settings.
        dialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" }));
    }
}
