/*
 * Supplies the shared catalog download manager and the region whose map is shown.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Region;

public abstract interface CatalogProvider {
	public abstract DownloadManager getCatalog();

	public abstract Region getRegion();
}
