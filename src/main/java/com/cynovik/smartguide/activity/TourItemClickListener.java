/*
 * Opens the locale tour screen for a tapped item, passing the tour's product id and the tapped
 * position as the locale id, then closes this screen.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cynovik.smartguide.ActivityStack;

final class TourItemClickListener implements AdapterView.OnItemClickListener {
  final CatalogTourActivity activity;

  TourItemClickListener(CatalogTourActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent intent = new Intent(activity, CatalogLocaleTourActivity.class);
    intent.putExtra("IntentTourProductId", activity.tourProduct.getProductId());
    intent.putExtra("IntentLocaleId", position);
    intent.setPackage("com.cynovik.smartguide.strollon");
    activity.startActivity(intent);
    // The position is stored in this activity's own intent before the activity is pushed on
    // ActivityStack and finished.
    activity.getIntent().putExtra("GALLERY_POSITION", position);
    ActivityStack.getInstance().push(activity);
    activity.finish();
  }
}
