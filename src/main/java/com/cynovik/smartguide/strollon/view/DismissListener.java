/*
 * Dialog button handler that only dismisses the dialog in which the button was pressed.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final StrollOnDialogHandler owner;

    DismissListener(StrollOnDialogHandler handler) {
        owner = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
