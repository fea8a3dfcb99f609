package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.data.PaymentListener;

/**
 * Both outcomes send message 0 to dialogHandler. Only success first saves the receipt under the tour
 * id.
 */
final class PurchaseCallback implements PaymentListener {

    final PurchaseClickListener owner;

    PurchaseCallback(PurchaseClickListener listener) {
        owner = listener;
    }

    @Override
    public final void onCanceled() {
        owner.owner.dialogHandler.sendEmptyMessage(0);
    }

    @Override
    public final void onSucceeded(String receiptData) {
        owner.app.saveTourBought(owner.tour.getTourId(), receiptData);
        owner.owner.dialogHandler.sendEmptyMessage(0);
    }
}
