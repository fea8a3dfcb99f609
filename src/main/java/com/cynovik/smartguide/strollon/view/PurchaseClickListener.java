/*
 * Click handler that starts a checkout for one tour from the given activity. The purchase callback
 * reads this listener's package-visible owner, tour and app fields to record the purchase and
 * notify the dialog handler.
 */
package com.cynovik.smartguide.strollon.view;

import android.app.Activity;
import android.view.View;

import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.data.PaymentProvider;
import com.cynovik.smartguide.model.LocalizedTour;

final class PurchaseClickListener implements View.OnClickListener {

    final StrollOnView owner;
    final PaymentProvider purchaser;
    final Activity activity;
    final LocalizedTour tour;
    final SmartGuideApp app;

    PurchaseClickListener(StrollOnView view, PaymentProvider provider,
            Activity fromActivity, LocalizedTour localizedTour, final SmartGuideApp tapp) {
        owner = view;
        purchaser = provider;
        activity = fromActivity;
        tour = localizedTour;
        app = tapp;
    }

    @Override
    public final void onClick(View v) {
        // A fresh callback is created for every click.
        purchaser.startCheckout(activity, tour, new PurchaseCallback(this));
    }
}
