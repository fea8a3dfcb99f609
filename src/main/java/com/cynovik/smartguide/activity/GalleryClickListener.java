/*
 * Flips the activity's image auto player between running and stopped on each click, passing 10000
 * to start; the gallery adapter attaches one to every image view it builds.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

/**
 * Toggles image auto scroll on click
 */
final class GalleryClickListener implements View.OnClickListener {
    final GalleryPagerAdapter adapter;

    GalleryClickListener(GalleryPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.activity.autoPlayer.isRunning())
            adapter.activity.autoPlayer.stop();
        else
            adapter.activity.autoPlayer.start(10000);
    }
}
