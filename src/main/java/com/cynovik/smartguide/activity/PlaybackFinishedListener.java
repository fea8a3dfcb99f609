package com.cynovik.smartguide.activity;

import android.media.MediaPlayer;

/**
 * Plays the next track, when stop audio is played to its end
 */
final class PlaybackFinishedListener implements MediaPlayer.OnCompletionListener {
    final TourGuideActivity activity;

    PlaybackFinishedListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Goes through the handler as message 2, the same path used when an intro cannot play.
        activity.handler.sendEmptyMessage(2);
    }
}
