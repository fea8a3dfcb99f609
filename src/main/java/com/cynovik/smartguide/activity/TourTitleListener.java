package com.cynovik.smartguide.activity;

import android.widget.TextView;

import com.cynovik.smartguide.view.IndexChangeListener;

final class TourTitleListener implements IndexChangeListener {
  final CatalogTourActivity activity;
  final TextView titleView;

  TourTitleListener(CatalogTourActivity activity, TextView titleView) {
    this.activity = activity;
    this.titleView = titleView;
  }

  @Override
  public final void onIndexChanged(int index) {
    // index must be a valid index into names, or an ArrayIndexOutOfBoundsException is thrown.
    titleView.setText(activity.names[index]);
  }
}
