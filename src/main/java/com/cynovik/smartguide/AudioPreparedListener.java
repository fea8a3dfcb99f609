/*
 * Completes a background load for AudioPlayer: when the file is prepared, it clears the player's
 * preparing flag so new loads are allowed again, and it starts playback at once.
 */
package com.cynovik.smartguide;

import android.media.MediaPlayer;

final class AudioPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
    final AudioPlayer audioPlayer;

    AudioPreparedListener(AudioPlayer player) {
        super();
        this.audioPlayer = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer) {
        audioPlayer.preparing = false;
        audioPlayer.mediaPlayer.start();
    }
}
