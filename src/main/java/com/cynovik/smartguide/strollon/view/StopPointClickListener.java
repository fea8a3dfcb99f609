/*
 * Click handler that starts the current tour directly when no stop point is saved for it.
 * Otherwise it sends message 4 to the dialog handler so the user can choose to continue or start
 * over.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cynovik.smartguide.model.LocalizedTour;

final class StopPointClickListener implements View.OnClickListener {

    final StrollOnView owner;

    StopPointClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(final View v) {
        LocalizedTour tour = owner.currentTour();
        String localeTourId = tour.getDownloadKey();
        SharedPreferences storage = owner.getContext().getSharedPreferences("LocaleTourStopPoint",
                Context.MODE_PRIVATE);
        // A missing key reads as 0, the same value a reset stores.
        int stopPoint = storage.getInt(localeTourId + "StopPoint", 0);
        if (stopPoint == 0) {
            owner.startTour(tour);
        } else {
            owner.dialogHandler.sendEmptyMessage(4);
        }
    }
}
