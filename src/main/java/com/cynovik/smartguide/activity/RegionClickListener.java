/*
 * Opens the region screen for the region tied to one map button, passing its id as the
 * IntentRegionId extra and limiting the intent to the named package.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

import com.cynovik.smartguide.model.Region;

final class RegionClickListener implements View.OnClickListener {
	final StartGuideActivity activity;
	final Region region;
	
	RegionClickListener(StartGuideActivity startGuide, Region region) {
		this.activity = startGuide;
		this.region = region;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.activity, CatalogRegionActivity.class);
		intent.putExtra("IntentRegionId", this.region.getId());
		intent.setPackage("com.cynovik.smartguide.strollon");
		this.activity.startActivity(intent);
	}
}
