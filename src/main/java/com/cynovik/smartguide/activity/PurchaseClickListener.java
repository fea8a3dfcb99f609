/*
 * Starts the purchase manager's checkout for the activity's tour, with a new listener per click
 * that saves the result and refreshes the buttons.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Starts purchase of the tour
 */
final class PurchaseClickListener implements View.OnClickListener {
    final CatalogLocaleTourActivity activity;

    PurchaseClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.getApp().getPurchaseManager().startCheckout(activity, activity.tour,
                new LocaleTourDownloadListener(activity));
    }
}
