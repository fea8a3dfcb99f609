package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 add-on OverlayItem (not served): a point with a title and an
 * optional marker.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The marker last set, or null when the overlay's default marker is to be used.
	 */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null)
			setState(mMarker, stateBitset);
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * Bit 4 of the state is focus; other states draw the plain marker.
	 */
	public static void setState(Drawable drawable, int stateBitset) {
		drawable.setState((stateBitset & 4) != 0 ? new int[] { android.R.attr.state_focused } : new int[0]);
	}
}
