/*
 * Turns payment initialization broadcasts into calls on the locale tour activity. The success
 * action calls the success handler and the failure action calls the failure handler. Any other
 * action is ignored.
 */
package com.cynovik.smartguide.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles payment initialization broadcasts
 */
final class PaymentResultReceiver extends BroadcastReceiver {
    final CatalogLocaleTourActivity activity;

    PaymentResultReceiver(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.cynovik.smartguide.strollon.payment.initsuccess")) {
            activity.onPaymentInitSuccess();
        } else if (action.equals("com.cynovik.smartguide.strollon.payment.initfailure")) {
            activity.onPaymentInitFailure();
        }
    }
}
