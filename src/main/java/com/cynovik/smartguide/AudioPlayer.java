/*
 * Plays a tour's audio clips one at a time through a single MediaPlayer. At construction the tour
 * is flattened into two parallel lists of file paths that share one index. playSource and
 * playAltSource reset the player, load a path and prepare it in the background, and
 * AudioPreparedListener then clears the preparing flag and starts playback. pause and play act on
 * the player directly. pausePlayback and resumePlayback also remember whether audio was actually
 * running.
 */
package com.cynovik.smartguide;

import android.media.MediaPlayer;

import com.cynovik.smartguide.model.Hint;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.smartguide.model.Waypoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Encapsulate all playback and audio loading mechanism
 **/
public final class AudioPlayer {
    MediaPlayer mediaPlayer;
    private Tour2 tour;
    /**
     * Holds one path per playable slot, and altSources stays the same length, so one index picks
     * matching entries in both lists. Either entry may be null when an item has no file.
     */
    private ArrayList sources = new ArrayList();
    private ArrayList altSources = new ArrayList();
    private boolean paused;
    /**
     * Set after a successful prepareAsync and cleared by the prepared callback or by a reset in
     * seekTo or play. While it is set, startSource refuses to load another file.
     */
    boolean preparing;
    private MediaPlayer.OnPreparedListener preparedListener;

    /**
     * create object instance and init it
     */
    public AudioPlayer(Tour2 tour) {
        paused = false;
        preparing = false;

        this.tour = tour;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);

        preparedListener = new AudioPreparedListener(this);

        mediaPlayer.setOnPreparedListener(preparedListener);

        buildSources();
    }

    private static String toPath(File file) {

        return file != null ? file.getAbsolutePath() : null;
    }

    private boolean startSource(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        boolean started;

        started = false;
        // A request made while a file is still preparing is ignored and returns false, so the
        // pending clip is not disturbed.
        if (!preparing) {
            mediaPlayer.reset();
            // The completion listener is attached only after the new source loads, so a failed or
            // null load leaves none set.
            mediaPlayer.setOnCompletionListener(null);
            // A null path, such as the empty alternate slot of a hint, leaves the player reset and
            // returns false.
            if (filePath != null) {
                try {
                    mediaPlayer.setDataSource(filePath);
                    // Preparation runs in the background. Playback begins in
                    // AudioPreparedListener, not here.
                    mediaPlayer.prepareAsync();
                    preparing = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    return started;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    return started;
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    return started;
                }
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                started = true;
            }
        }
        return started;
    }

    /**
     * fill up source lists from the waypoints and their hints
     */
    private void buildSources() {
        // Example: waypoint A with hints h1 and h2, then waypoint B with no hints, gives sources
        // [h1, h2, A, B] and altSources [null, null, clue of A, clue of B].
        Waypoint pointsArray[] = tour.getWaypoints();
        for (int j = 0; j < pointsArray.length; j++) {
            Hint hintsArray[] = pointsArray[j].getHints();
            for (int k = 0; k < hintsArray.length; k++) {
                sources.add(toPath(hintsArray[k].getAudioFile()));
                altSources.add(null);
            }

            sources.add(toPath(pointsArray[j].getAudioFile()));
            altSources.add(toPath(pointsArray[j].getClueAudioFile()));
        }

    }

    public void seekTo(int position) {
        try {
            mediaPlayer.seekTo(position);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // After reset the player needs a new source before it can play again; a pending
            // prepare is cancelled, so its callback will not clear the flag.
            mediaPlayer.reset();
            preparing = false;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * play source from source list, changing audio source
     */
    public boolean playSource(int sourceIndex, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The index must lie within the lists built by buildSources, or ArrayList.get throws.
        return startSource((String) sources.get(sourceIndex), onCompletionListener);
    }

    public boolean pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        } else {
            return false;
        }
    }

    public boolean playAltSource(int sourceIndex, MediaPlayer.OnCompletionListener onCompletionListener) {
        return startSource((String) altSources.get(sourceIndex), onCompletionListener);
    }

    /**
     * play current source
     */
    public boolean play() {
        // Starts or continues the loaded clip. If the player is not in a startable state, it is
        // reset, the preparing flag is cleared and false is returned, so a new source must be
        // loaded before anything can play.
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            AppLog.logError("TourGuideAudioPlayer", "audio player start failed");
            e.printStackTrace();
            mediaPlayer.reset();
            preparing = false;
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * playback current position
     */
    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * call from manager to stop playback, not from player
     */
    public void pausePlayback() {
        // Records whether audio was running, so that resumePlayback restarts only audio that this
        // call stopped.
        if (mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        } else {
            paused = false;
        }
    }

    /**
     * call from manager to resume playback, not from player
     */
    public boolean resumePlayback() {
        boolean resumed;

        resumed = false;
        if (paused) {
            mediaPlayer.start();
            paused = false;
            resumed = true;
        }
        return resumed;
    }

    /**
     * releases the underlying media player
     */
    public void release() {
        mediaPlayer.release();
    }

}
