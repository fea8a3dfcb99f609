package com.cynovik.smartguide.activity;

import android.widget.TextView;

import com.cynovik.smartguide.view.IndexChangeListener;

final class TourTitleListener implements IndexChangeListener {
  final CatalogTourActivity activity;
  final TextView titleView;

  TourTitleListener(CatalogTourActivity catalogtouractivity, TextView textview) {
    activity = catalogtouractivity;
    titleView = textview;
  }

  @Override
  public final void onIndexChanged(int i) {
    // i must be a valid index into names, or an ArrayIndexOutOfBoundsException is thrown.
    titleView.setText(activity.names[i]);
  }
}
