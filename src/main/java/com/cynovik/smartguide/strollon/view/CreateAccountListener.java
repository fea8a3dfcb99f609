/*
 * A dialog button handler that first dismisses its dialog, then starts the system screen through
 * the owner handler's view.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the device's add-account screen, for the Google account a purchase needs.
 */
final class CreateAccountListener implements DialogInterface.OnClickListener {
    final StrollOnDialogHandler owner;

    CreateAccountListener(StrollOnDialogHandler handler) {
        owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // EXTRA_ACCOUNT_TYPES limits the screen to the "com.google" type, and the view's context
        // is used because the listener holds no context of its own.
        owner.view.getContext().startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" }));
    }
}
