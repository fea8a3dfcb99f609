package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

final class TourPictureClickListener implements View.OnClickListener {
  final CatalogTourBaseActivity activity;

  TourPictureClickListener(CatalogTourBaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, PictureActivity.class);
    // The map image path is wrapped in a one-element String array under "IntentTourProductId".
    // This is the same key TourSamplePicturesClickListener uses for sample URLs.
    intent.putExtra("IntentTourProductId", new String[]{activity.tourProduct.getMapImage().getAbsolutePath()});
    intent.setPackage("com.cynovik.smartguide.strollon");
    activity.startActivity(intent);
  }
}
