package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Shows a confirmation dialog depending on whether the tour is bought
 */
final class ActionClickListener implements View.OnClickListener {
    final CatalogLocaleTourActivity activity;

    ActionClickListener(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.isTourBought())
            activity.showDialog(CatalogLocaleTourActivity.DIALOG_CONFIRM_DOWNLOAD);
        else
            activity.showDialog(CatalogLocaleTourActivity.DIALOG_CONFIRM_PURCHASE);
    }
}
