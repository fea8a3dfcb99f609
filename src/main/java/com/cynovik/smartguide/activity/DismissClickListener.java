/*
 * Dismisses the clicked dialog for any button; the stored activity is not read when a click is
 * handled.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

/**
 * Dismisses a dialog
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final CatalogLocaleTourActivity activity;

    DismissClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
