/*
 * Listener for a sub-region button on the catalog region map. A tap hands that sub-region to the
 * host activity's RegionSelectListener.
 */
package com.cynovik.smartguide.catalog;

import android.view.View;

import com.cynovik.smartguide.model.Region;

final class RegionClickListener implements View.OnClickListener {
	final Region region;
	final CatalogRegionFragment fragment;

	RegionClickListener(CatalogRegionFragment paramCatalogRegionFragment,
			Region paramRegion) {
		this.fragment = paramCatalogRegionFragment;
		this.region = paramRegion;
	}

	public final void onClick(View paramView) {
		this.fragment.listener.selectRegion(this.region);
	}
}
