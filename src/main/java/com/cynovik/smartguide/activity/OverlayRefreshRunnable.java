/*
 * Recenters the activity's map overlay, reached through the click listener that created this
 * runnable.
 */
package com.cynovik.smartguide.activity;

/**
 * Refreshes the map overlay
 */
final class OverlayRefreshRunnable implements Runnable {
    final LocateClickListener listener;

    OverlayRefreshRunnable(LocateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.overlay.recenter();
    }
}
