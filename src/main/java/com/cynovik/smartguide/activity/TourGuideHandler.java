package com.cynovik.smartguide.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handles all messages, sent to TourGuideActivity
 */
final class TourGuideHandler extends Handler {
    final TourGuideActivity activity;

    TourGuideHandler(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 2 also comes from PlaybackFinishedListener when a track ends, and message 3 from
        // TourLocationListener two seconds after GPS is disabled.
        switch (msg.what) {
            //play intro track, or the next one if it can not be played
            case 0:
                // A failed intro falls through to message 2, which plays the stop track after
                // currentIndex.
                if (!activity.tourPlayer.playSource(activity.currentIndex, activity.introCompletion))
                    activity.handler.sendEmptyMessage(2);
                break;

            //start playback at some stop
            case 1:
                if (!activity.tourPlayer.playSource(activity.currentIndex, activity.trackCompletion))
                    activity.playIcon.setImageLevel(0);
                break;

            //play next track
            case 2:
                if (!activity.tourPlayer.playAltSource(activity.currentIndex, activity.trackCompletion))
                    activity.playIcon.setImageLevel(0);
                break;

            //gps is disabled
            case 3:
                activity.showDialog(3);
                break;

            default:
                break;
        }
    }
}
