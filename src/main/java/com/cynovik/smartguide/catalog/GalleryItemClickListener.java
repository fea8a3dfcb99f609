package com.cynovik.smartguide.catalog;

import android.view.View;
import android.widget.AdapterView;

import com.cynovik.smartguide.model.Tour;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final CatalogRegionFragment fragment;

	GalleryItemClickListener(CatalogRegionFragment paramCatalogRegionFragment) {
		this.fragment = paramCatalogRegionFragment;
	}

	/**
	 * The position indexes the fragment's items. That tour's product id is passed on to
	 * selectTourById.
	 */
	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int position, long id) {
		this.fragment.listener
				.selectTourById(((Tour) this.fragment.items.get(position))
						.getProductId());
	}
}
