/*
 * Applies a finished zoom: it writes the listener's target into the view's scale before calling
 * rescaleToZoom, which reads that scale.
 */
package com.cynovik.smartguide.map;

final class ZoomApplyRunnable implements Runnable {
	final ZoomAnimationListener listener;

	ZoomApplyRunnable(final ZoomAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.view.scale = listener.targetScale;
		listener.view.rescaleToZoom();
	}
}
