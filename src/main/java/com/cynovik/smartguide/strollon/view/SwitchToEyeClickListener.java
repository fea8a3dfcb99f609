/*
 * Click handler that switches the owning view to its eye mode.
 */
package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class SwitchToEyeClickListener implements View.OnClickListener {
    final StrollOnView owner;

    SwitchToEyeClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(final View v) {
        owner.switchToEye();
    }
}
