package com.cynovik.smartguide.map;

import android.view.ScaleGestureDetector;

final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener
		{
	final TileMapView view;

	PinchZoomListener(final TileMapView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onScale(final ScaleGestureDetector detector)
	{
		final float newScale = view.scale * detector.getScaleFactor();
		// Factors that leave the open range are dropped, not clamped. The tile layer changes only
		// in onScaleEnd.
		if (newScale > view.minScale && newScale < view.maxScale)
		{
			view.scale = newScale;
		}
		// Do not wait for scale to finish
		view.invalidate();
		return true;
	}

	@Override
	public final boolean onScaleBegin(final ScaleGestureDetector detector)
	{
		// Suppress scrolling while the pinch gesture is running
		view.pinching = true;
		return true;
	}

	@Override
	public final void onScaleEnd(final ScaleGestureDetector detector)
	{
		// Check for tile zoom-level change
		view.rescaleToZoom();
	}
}
