/*
 * Opens the tour screen for a tapped region item, passing that tour's product id, and first moves
 * the gallery to the tapped position without animation.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cynovik.smartguide.model.Tour;

final class RegionItemClickListener implements AdapterView.OnItemClickListener {
  final CatalogRegionActivity activity;

  RegionItemClickListener(CatalogRegionActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent intent = new Intent(activity, CatalogTourActivity.class);
    // position indexes activity.items directly, so items must hold Tour objects in adapter order.
    intent.putExtra("IntentTourProductId", ((Tour) activity.items.get(position)).getProductId());
    intent.setPackage("com.cynovik.smartguide.strollon");
    activity.gallery.setSelection(position, false);
    activity.startActivity(intent);
  }
}
