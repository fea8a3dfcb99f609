/*
 * Mirrors a zoom animation's life in the view's animating flag and, at the end, posts
 * ZoomApplyRunnable so the target scale is applied on a later UI pass rather than inside the
 * callback.
 */
package com.cynovik.smartguide.map;

import android.view.animation.Animation;

final class ZoomAnimationListener implements Animation.AnimationListener {
	final TileMapView view;
	/**
	 * Used as the view's new absolute scale; mutable so zoomIn and zoomOut can retarget the shared
	 * listener.
	 */
	float targetScale;

	public ZoomAnimationListener(final TileMapView view,
			final float targetScale) {
		this.view = view;
		this.targetScale = targetScale;
		view.animating = false;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		view.animating = false;
		view.post(new ZoomApplyRunnable(this));
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		// Do nothing
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		view.animating = true;
	}
}
