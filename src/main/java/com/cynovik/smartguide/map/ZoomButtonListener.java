/*
 * Forwards zoom button presses to zoomIn or zoomOut, which ignore presses at the scale limit or
 * during an animation; visibility changes are ignored.
 */
package com.cynovik.smartguide.map;

import android.widget.ZoomButtonsController;

final class ZoomButtonListener implements ZoomButtonsController.OnZoomListener {
	final TileMapView view;

	ZoomButtonListener(final TileMapView view) {
		this.view = view;
	}

	@Override
	public final void onVisibilityChanged(final boolean visible) {
		// Do nothing
	}

	@Override
	public final void onZoom(final boolean zoomIn) {
		if (zoomIn) {
			view.zoomIn();
		} else {
			view.zoomOut();
		}
	}
}
