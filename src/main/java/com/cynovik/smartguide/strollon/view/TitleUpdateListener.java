/*
 * Index change handler that, in mode 4 only, sets the bottom title to the label at the new index;
 * labels must cover every index.
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.view.IndexChangeListener;

final class TitleUpdateListener implements IndexChangeListener {
    final StrollOnView owner;
    final String[] labels;

    TitleUpdateListener(StrollOnView view, String[] items) {
        owner = view;
        labels = items;
    }

    @Override
    public final void onIndexChanged(final int position) {
        if (owner.mode == 4) {
            owner.bottomTitle.setText(labels[position]);
        }
    }
}
