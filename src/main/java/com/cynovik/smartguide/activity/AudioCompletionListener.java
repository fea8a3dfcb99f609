package com.cynovik.smartguide.activity;

import android.media.MediaPlayer;

/**
 * Resets the play icon, when audio playback is finished
 */
final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final TourGuideActivity activity;

    AudioCompletionListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Level 0 is the same icon level TourGuideHandler sets when a track fails to play.
        activity.playIcon.setImageLevel(0);
    }
}
