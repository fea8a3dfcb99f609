/*
 * Deferred zoom request: zoomTo posts one with a 300 ms delay while an animation runs, and run
 * repeats zoomTo with the stored scale and smooth flag, which may defer again.
 */
package com.cynovik.smartguide.map;

final class DelayedZoom implements Runnable {
	final TileMapView view;
	final boolean smooth;
	final float scale;

	DelayedZoom(final TileMapView view, final float scale,
			final boolean smooth) {
		this.view = view;
		this.scale = scale;
		this.smooth = smooth;
	}

	@Override
	public final void run() {
		view.zoomTo(scale, smooth);
	}
}
