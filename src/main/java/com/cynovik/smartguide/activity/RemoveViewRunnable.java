/*
 * Removes one temporary marker view from the region activity's root layout when run, reaching the
 * activity through the listener that created it.
 */
package com.cynovik.smartguide.activity;

import android.widget.ImageView;

final class RemoveViewRunnable implements Runnable {
  final RegionMarkerClickListener parent;
  final ImageView view;

  RemoveViewRunnable(RegionMarkerClickListener parent, ImageView view) {
    this.parent = parent;
    this.view = view;
  }

  @Override
  public final void run() {
    parent.activity.rootLayout.removeView(view);
  }
}
