/*
 * Opens the about dialog (id 4) when the view's top bar icon is tapped; StartGuideActivity
 * registers it in onCreate.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.view.View;

final class InfoButtonListener implements View.OnClickListener {

    private final StartGuideActivity activity;

    InfoButtonListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(4);
    }
}
