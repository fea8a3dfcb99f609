package com.cynovik.smartguide.activity;

import android.widget.TextView;

import com.cynovik.smartguide.view.IndexChangeListener;

final class RegionTitleListener implements IndexChangeListener {
  final CatalogRegionActivity activity;
  final TextView titleView;

  RegionTitleListener(CatalogRegionActivity activity, TextView titleView) {
    this.activity = activity;
    this.titleView = titleView;
  }

  @Override
  public final void onIndexChanged(int index) {
    // index must be a valid index into titles, or an ArrayIndexOutOfBoundsException is thrown.
    titleView.setText(activity.titles[index]);
  }
}
