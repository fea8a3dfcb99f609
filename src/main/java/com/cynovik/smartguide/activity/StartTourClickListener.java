/*
 * Closes the tour options dialog and starts TourGuideActivity for the selected tour.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

/**
 * Starts the tour guide for the selected locale tour
 */
final class StartTourClickListener implements View.OnClickListener {
    final CatalogLocaleTourActivity activity;

    StartTourClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissDialog(CatalogLocaleTourActivity.DIALOG_TOUR_OPTIONS);
        Intent intent = new Intent(activity, TourGuideActivity.class);
        // The tour is passed as its download key under the LocaleTourId extra.
        intent.putExtra("LocaleTourId", activity.tour.getDownloadKey());
        // Ties the intent to this package.
        intent.setPackage("com.cynovik.smartguide.strollon");
        activity.startActivity(intent);
    }
}
