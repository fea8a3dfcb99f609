/*
 * Host contract for StartGuideFragment: region selection and guide closing, plus the catalog
 * provider methods.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.model.Region;

public abstract interface StartGuideCallback extends CatalogProvider {
	public abstract void selectRegion(Region paramRegion);

	public abstract void onGuideClosed();
}
