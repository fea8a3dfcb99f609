/*
 * Click handler that deletes the current tour's downloaded data, then refreshes the buttons so
 * they show the tour as no longer downloaded.
 */
package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class RemoveTourClickListener implements View.OnClickListener {

    final StrollOnView owner;

    RemoveTourClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        owner.currentTour().deleteDownload(owner.getContext());
        owner.updateButtons();
    }
}
