/*
 * Selects the stop whose position is stored as an Integer in the clicked view's tag.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * After clicking a stop, switches to it
 */
public final class StopClickListener implements View.OnClickListener {
    final TourGuideActivity activity;

    public StopClickListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be a non-null Integer, or the cast or the unboxing throws.
        int position = (Integer) v.getTag();
        activity.selectStop(position);
    }
}
