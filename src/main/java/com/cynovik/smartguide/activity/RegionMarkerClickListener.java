/*
 * On a click, adds one marker image per gallery item view to the root layout, each starting on the
 * anchor view, and animates it toward that item with the activity's region animation. A
 * RemoveViewRunnable posted for each marker takes it off the layout 750 ms later.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import java.util.ArrayList;

final class RegionMarkerClickListener implements View.OnClickListener {
  final CatalogRegionActivity activity;
  final int width;
  final int height;
  final ImageView anchorView;

  RegionMarkerClickListener(CatalogRegionActivity activity, int width, int height, ImageView anchorView) {
    this.activity = activity;
    this.width = width;
    this.height = height;
    this.anchorView = anchorView;
  }

  @Override
  public final void onClick(View view) {
    ArrayList itemViews = activity.gallery.getItemViews();
    for (int i = 0; i < itemViews.size(); i++) {
      ImageView marker = new ImageView(view.getContext());
      marker.setImageResource(R.drawable.c);
      // Each marker gets the width and height given at construction.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      // Every copy starts at the anchor's top-left corner.
      layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorView.getId());
      layoutParams.addRule(RelativeLayout.ALIGN_TOP, anchorView.getId());
      activity.rootLayout.addView(marker, layoutParams);
      Animation animation = CatalogRegionActivity.createRegionAnimation(width, height, anchorView, (View) itemViews.get(i));
      // Removal is posted before the animation starts and is timed on its own, not tied to the
      // animation's end.
      activity.rootLayout.postDelayed(new RemoveViewRunnable(this, marker), 750L);
      marker.startAnimation(animation);
    }

  }
}
