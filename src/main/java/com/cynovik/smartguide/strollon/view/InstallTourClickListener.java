/*
 * Forwards clicks to the owner view's dialogHandler as a message, so the handler decides what
 * follows.
 */
package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class InstallTourClickListener implements View.OnClickListener {

    final StrollOnView owner;

    InstallTourClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(final View v) {
        // Every click sends message 5 to dialogHandler.
        owner.dialogHandler.sendEmptyMessage(5);
    }
}
