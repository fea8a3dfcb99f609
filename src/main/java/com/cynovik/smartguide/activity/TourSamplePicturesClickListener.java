/*
 * Opens the picture viewer with the tour product's sample URLs, passed under the
 * "IntentTourProductId" key, the same key the map picture listener uses for its one-element path
 * array.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

final class TourSamplePicturesClickListener implements View.OnClickListener {
  final CatalogTourBaseActivity activity;

  TourSamplePicturesClickListener(CatalogTourBaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, PictureActivity.class);
    intent.putExtra("IntentTourProductId", activity.tourProduct.getSampleUrls());
    intent.setPackage("com.cynovik.smartguide.strollon");
    activity.startActivity(intent);
  }
}
