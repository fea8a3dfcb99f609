package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import java.util.ArrayList;

/**
 * For each gallery item view, a temporary marker image is added and animated from the anchor view
 * towards that item.
 */
final class RegionMarkerClickListener implements View.OnClickListener {
  final CatalogRegionActivity activity;
  final int width;
  final int height;
  final ImageView anchorView;

  RegionMarkerClickListener(CatalogRegionActivity catalogregionactivity, int i, int j, ImageView imageview) {
    activity = catalogregionactivity;
    width = i;
    height = j;
    anchorView = imageview;
  }

  @Override
  public final void onClick(View view) {
    ArrayList arraylist = activity.gallery.getItemViews();
    for (int i = 0; i < arraylist.size(); i++) {
      ImageView imageview = new ImageView(view.getContext());
      imageview.setImageResource(R.drawable.c);
      RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width, height);
      // Rules 5 and 6 are ALIGN_LEFT and ALIGN_TOP, so every copy starts at the anchor's top-left
      // corner.
      layoutparams.addRule(5, anchorView.getId());
      layoutparams.addRule(6, anchorView.getId());
      activity.rootLayout.addView(imageview, layoutparams);
      CatalogRegionActivity catalogregionactivity = activity;
      Animation animation = CatalogRegionActivity.createRegionAnimation(width, height, anchorView, (View) arraylist.get(i));
      // Each copy is removed 750 ms after posting, independent of when its animation ends.
      activity.rootLayout.postDelayed(new RemoveViewRunnable(this, imageview), 750L);
      imageview.startAnimation(animation);
    }

  }
}
