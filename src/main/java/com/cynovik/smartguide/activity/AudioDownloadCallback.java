/*
 * Shows an audio download inside the activity's media container: a text view is added on start,
 * shows the percentage while data arrives, and is removed on finish, error or removal. On finish
 * the file given to the constructor is played. On error or removal the thumbnail is made
 * clickable.
 */
package com.cynovik.smartguide.activity;

import android.widget.TextView;

import com.cynovik.download.DownloadCallback;

import java.io.File;

/**
 * Starts audio player, when track audio is downloaded
 */
final class AudioDownloadCallback implements DownloadCallback {
    final CatalogLocaleTourActivity activity;
    private TextView statusView;
    final File file;

    AudioDownloadCallback(CatalogLocaleTourActivity activity, File file) {
        this.activity = activity;
        this.file = file;
        // Stays null until onStart builds the view, so progress updates rely on onStart coming
        // first.
        statusView = null;
    }

    @Override
    public final void onBaseInfo(int downloadSize) {
    }

    @Override
    public final void onError() {
        activity.mediaContainer.removeView(statusView);
        activity.thumbImage.setClickable(true);
    }

    @Override
    public final void onFinish(String filename) {
        activity.mediaContainer.removeView(statusView);

        // Plays the file held since construction; the filename passed in is not used.
        activity.playAudio(this.file);
    }

    @Override
    public final void onPause() {
        throw new IllegalStateException("audio download can not be paused");
    }

    @Override
    public final void onProgress(float percentage) {
        // percentage is a fraction of the whole: 0.4567 is shown as "45.67%".
        statusView.setText(String.format("%.2f%%", percentage * 100));
    }

    @Override
    public final void onRemove() {
        activity.mediaContainer.removeView(statusView);
        activity.thumbImage.setClickable(true);
    }

    @Override
    public final void onStart(int downloadSize) {
        statusView = new TextView(activity);
        activity.mediaContainer.addView(statusView);
    }
}
