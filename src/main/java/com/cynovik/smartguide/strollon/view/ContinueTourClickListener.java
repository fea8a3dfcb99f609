/*
 * Button handler that closes the continue-tour dialog and opens TourGuideActivity for the tour
 * currently shown.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cynovik.smartguide.activity.TourGuideActivity;

final class ContinueTourClickListener implements View.OnClickListener {
    final StrollOnDialogHandler owner;

    ContinueTourClickListener(StrollOnDialogHandler handler) {
        owner = handler;
    }

    @Override
    public final void onClick(View v) {
        owner.continueTourDialog.dismiss();
        Context context = owner.view.getContext();
        Intent intent = new Intent(context, TourGuideActivity.class);
        // The download key is the same key that stop points are stored under in the
        // "LocaleTourStopPoint" preferences.
        intent.putExtra("LocaleTourId",
                owner.view.currentTour().getDownloadKey());
        // setPackage limits the intent to this one application package.
        intent.setPackage("com.cynovik.smartguide.strollon");
        context.startActivity(intent);
    }
}
