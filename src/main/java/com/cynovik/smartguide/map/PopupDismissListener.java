/*
 * Hides the owning overlay's popup when the closing animation started in MarkerOverlay.handleTap
 * ends; the start and repeat callbacks do nothing.
 */
package com.cynovik.smartguide.map;

import android.view.animation.Animation;

final class PopupDismissListener implements Animation.AnimationListener {
  final MarkerOverlay owner;

  PopupDismissListener(MarkerOverlay markeroverlay) {
    owner = markeroverlay;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    owner.hidePopup();
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  @Override
  public final void onAnimationStart(Animation animation) {
  }
}
