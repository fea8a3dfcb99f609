package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class BuyTourClickListener implements View.OnClickListener {

    final StrollOnView owner;

    BuyTourClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        // Sends message 1 (missing account) to dialogHandler without a Google account, else message 2.
        if (!owner.hasGoogleAccount()) {
            owner.dialogHandler.sendEmptyMessage(1);
        } else {
            owner.dialogHandler.sendEmptyMessage(2);
        }
    }
}
