/*
 * Click handler with an empty body, so a view it is set on reacts to clicks with no action.
 */
package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final StrollOnView owner;

    NoOpClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {

    }
}
