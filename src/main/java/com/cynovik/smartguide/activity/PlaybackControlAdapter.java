/*
 * Lets the playback controller query and seek the tour player. Each method forwards straight to
 * the activity's tourPlayer, with getCurrentPosition mapped to getPosition.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.view.MediaPlayerControl;

/**
 * Provides control interface between playback controller and TourPlayer object
 */
final class PlaybackControlAdapter implements MediaPlayerControl {
    final TourGuideActivity activity;

    PlaybackControlAdapter(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getDuration() {
        return activity.tourPlayer.getDuration();
    }

    @Override
    public final void seekTo(int pos) {
        activity.tourPlayer.seekTo(pos);
    }

    @Override
    public final int getCurrentPosition() {
        return activity.tourPlayer.getPosition();
    }
}
