/*
 * List row click handler that switches to the walk point at the clicked row, passing false where
 * map taps and page swipes pass true.
 */
package com.cynovik.smartguide.strollon.view;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    final StrollOnView owner;

    ItemClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        owner.switchToWalkPoint(position, false);
    }
}
