/*
 * Opens another region screen for one fixed sub-region: each click starts CatalogRegionActivity
 * with that region's id under "IntentRegionId", and the intent is limited to the app's package.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

import com.cynovik.smartguide.model.Region;

final class SubRegionClickListener implements View.OnClickListener {
  final CatalogRegionActivity activity;
  final Region region;


  SubRegionClickListener(CatalogRegionActivity activity, Region region) {
    this.activity = activity;
    this.region = region;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, CatalogRegionActivity.class);
    intent.putExtra("IntentRegionId", region.getId());
    intent.setPackage("com.cynovik.smartguide.strollon");
    activity.startActivity(intent);
  }
}
