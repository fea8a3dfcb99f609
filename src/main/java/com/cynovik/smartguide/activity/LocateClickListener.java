package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Shows the locate popup and, depending on locate mode, centers the map on user location
 * or refreshes the map overlay afterwards
 */
final class LocateClickListener implements View.OnClickListener {
    final TourGuideActivity activity;

    LocateClickListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        View anchor = activity.getAnchorView();
        Runnable after = null;

        // Mode 2 recenters on the user after the popup, mode 1 refreshes the overlay, any other
        // mode passes null.
        if (activity.locateMode == 2) {
            after = new MoveToMyLocationRunnable(this);
        } else if (activity.locateMode == 1) {
            after = new OverlayRefreshRunnable(this);
        }

        //stop image auto scroll
        activity.autoPlayer.stop();
        //show popup
        activity.locatePopup.show(anchor, after);
        // Dialog 0 is dismissed only after the popup has been shown.
        activity.dismissDialog(0);
    }
}
