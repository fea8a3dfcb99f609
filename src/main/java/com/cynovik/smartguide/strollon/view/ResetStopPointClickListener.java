/*
 * Click handler that closes the continue-tour dialog, resets the current tour's saved stop point
 * to 0, and starts the tour from the beginning.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class ResetStopPointClickListener implements View.OnClickListener {
    final StrollOnDialogHandler owner;

    ResetStopPointClickListener(StrollOnDialogHandler handler) {
        owner = handler;
    }

    @Override
    public final void onClick(View v) {
        owner.continueTourDialog.dismiss();
        Context context = owner.view.getContext();
        SharedPreferences storage = context.getSharedPreferences("LocaleTourStopPoint",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // StopPointClickListener treats 0 as meaning no saved stop, so the next start skips the
        // continue dialog.
        editor.putInt(owner.view.currentTour().getDownloadKey() + "StopPoint", 0);
        // commit writes synchronously, so the reset is stored before startTour runs.
        editor.commit();
        owner.view.startTour(owner.view.currentTour());
    }
}
