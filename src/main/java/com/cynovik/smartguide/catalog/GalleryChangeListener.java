/*
 * When the gallery reports that it has finished, tells the thumbnail adapter that its data
 * changed, so the gallery rebinds its thumbnails.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.view.FinishListener;
import com.cynovik.smartguide.view.ThumbnailAdapter;

final class GalleryChangeListener implements FinishListener {
	final ThumbnailAdapter adapter;
	final CatalogRegionFragment fragment;

	GalleryChangeListener(CatalogRegionFragment paramCatalogRegionFragment,
			ThumbnailAdapter paramThumbnailAdapter) {
		this.fragment = paramCatalogRegionFragment;
		this.adapter = paramThumbnailAdapter;
	}

	public final void onFinished() {
		this.adapter.notifyDataSetChanged();
	}
}
