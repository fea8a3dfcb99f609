/*
 * Finish callback that tells the colored list adapter its data changed, so the list rebinds its
 * rows.
 */
package com.cynovik.smartguide.strollon.view;

import com.cynovik.smartguide.view.FinishListener;

final class DataChangeListener implements FinishListener {
    final StrollOnView owner;
    final ColoredListAdapter adapter;

    DataChangeListener(StrollOnView view, ColoredListAdapter coloredListAdapter) {
        owner = view;
        adapter = coloredListAdapter;
    }

    @Override
    public final void onFinished() {
        adapter.notifyDataSetChanged();
    }
}
