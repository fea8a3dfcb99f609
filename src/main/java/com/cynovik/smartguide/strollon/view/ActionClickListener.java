package com.cynovik.smartguide.strollon.view;

import android.view.View;

/**
 * Click listener that calls switchToEye on the owner view.
 */
final class ActionClickListener implements View.OnClickListener {
    final StrollOnView owner;

    ActionClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(final View v) {
        owner.switchToEye();
    }
}
