package com.cynovik.smartguide.view;

/**
 * What a playback controller reads and seeks on a player, in milliseconds.
 */
public interface MediaPlayerControl {

    int getDuration();

    void seekTo(int pos);

    int getCurrentPosition();
}
