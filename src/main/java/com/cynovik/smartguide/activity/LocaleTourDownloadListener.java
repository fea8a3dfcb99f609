/*
 * Passes a purchase outcome back to the activity; both outcomes send message 0, so the buttons are
 * refreshed either way.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.data.PaymentListener;

/**
 * Listener of the purchase result
 */
public final class LocaleTourDownloadListener implements PaymentListener {
    final CatalogLocaleTourActivity activity;

    public LocaleTourDownloadListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCanceled() {
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public final void onSucceeded(String purchaseData) {
        // The purchase is saved under the tour id before the refresh message is sent, so the
        // refresh sees it.
        activity.getApp().saveTourBought(activity.tour.getTourId(), purchaseData);
        activity.handler.sendEmptyMessage(0);
    }
}
