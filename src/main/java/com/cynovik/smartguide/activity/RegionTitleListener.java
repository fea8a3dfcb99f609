package com.cynovik.smartguide.activity;

import android.widget.TextView;

import com.cynovik.smartguide.view.IndexChangeListener;

final class RegionTitleListener implements IndexChangeListener {
  final CatalogRegionActivity activity;
  final TextView titleView;

  RegionTitleListener(CatalogRegionActivity catalogregionactivity, TextView textview) {
    activity = catalogregionactivity;
    titleView = textview;
  }

  @Override
  public final void onIndexChanged(int i) {
    // i must be a valid index into titles, or an ArrayIndexOutOfBoundsException is thrown.
    titleView.setText(activity.titles[i]);
  }
}
