/*
 * Implemented by CatalogRegionFragment's host activity to receive region and tour selections.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.model.Region;

public abstract interface RegionSelectListener {
	public abstract void selectRegion(Region paramRegion);

	public abstract void selectTourById(String tourId);
}
