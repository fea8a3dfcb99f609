/*
 * Makes a tour screen's thumbnail list redraw when the FinishListener callback fires, by telling
 * the adapter its data set changed.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.view.FinishListener;
import com.cynovik.smartguide.view.ThumbnailAdapter;

final class TourAdapterRefresher implements FinishListener {
  final CatalogTourActivity activity;
  final ThumbnailAdapter adapter;

  TourAdapterRefresher(CatalogTourActivity activity, ThumbnailAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public final void onFinished() {
    adapter.notifyDataSetChanged();
  }
}
