/*
 * Acts on the catalog update dialog by saving a new revision check time. Cancel or the negative
 * button moves it 5 hours ahead, and the neutral button sets it to the largest long value. The
 * positive button starts the catalog update screen and then sets that same largest value.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles actions for the catalog update available dialog
 */
final class CatalogDialogListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {
    final CatalogBaseActivity activity;

    CatalogDialogListener(CatalogBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        //postpone the next check by 5 hours
        activity.saveRevisionTime(System.currentTimeMillis() +
                18000000L);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only clicks from the activity's current dialog are handled; clicks from any other dialog
        // are ignored and that dialog stays open.
        if (dialog == activity.dialog) {
            dialog.dismiss();

            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // Long.MAX_VALUE lies past any clock reading, so the saved time can never be
                    // reached.
                    activity.saveRevisionTime(Long.MAX_VALUE);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // 18000000 ms = 5 h × 3600 s × 1000 ms.
                    activity.saveRevisionTime(System.currentTimeMillis() +
                            18000000L);
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent("com.cynovik.smartguide.action.UPDATE_CATALOG");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already
                    // in the task instead of stacking a new one.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Limits resolution of the action to this package.
                    intent.setPackage("com.cynovik.smartguide.strollon");

                    activity.startActivity(intent);
                    activity.saveRevisionTime(Long.MAX_VALUE);
                    break;
            }
        }
    }
}
