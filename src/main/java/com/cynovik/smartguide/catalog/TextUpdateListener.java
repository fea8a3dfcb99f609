/*
 * Keeps the tour name label in step with the gallery. Each index change shows the title at that
 * index of the fragment's names array.
 */
package com.cynovik.smartguide.catalog;

import android.widget.TextView;

import com.cynovik.smartguide.view.IndexChangeListener;

final class TextUpdateListener implements IndexChangeListener {
	final TextView label;
	final CatalogRegionFragment fragment;

	TextUpdateListener(CatalogRegionFragment paramCatalogRegionFragment,
			TextView paramTextView) {
		this.fragment = paramCatalogRegionFragment;
		this.label = paramTextView;
	}

	public final void onIndexChanged(int index) {
		this.label.setText(this.fragment.names[index]);
	}
}
