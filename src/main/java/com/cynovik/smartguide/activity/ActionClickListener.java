package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Shows the missing account dialog, or with a Google account the purchase confirmation dialog
 */
final class ActionClickListener implements View.OnClickListener {
    final CatalogLocaleTourActivity activity;

    ActionClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.hasGoogleAccount())
            activity.showDialog(CatalogLocaleTourActivity.DIALOG_CONFIRM_DOWNLOAD);
        else
            activity.showDialog(CatalogLocaleTourActivity.DIALOG_CONFIRM_PURCHASE);
    }
}
