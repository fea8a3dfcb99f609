/*
 * Plays the audio for the selected stop point (mode 3) or tour (mode 5) through one shared
 * MediaPlayer. A message 0 carries mode and index, and it acts only if they still match the view's
 * selection. With nothing loaded, it sets playingIndex and calls playCurrentAudio, which either
 * plays a local file or starts a download. The download callback calls playCurrentAudio again when
 * it finishes, if the selection is unchanged. With audio already loaded, message 0 toggles between
 * pause and play. playFile only prepares the player asynchronously, and AudioPreparedListener
 * starts playback. Message 3 stops the player and clears the state.
 */
package com.cynovik.smartguide.strollon.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.strollon.R;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.download.InfoPoint;

import java.io.File;
import java.io.IOException;

final class AudioHandler extends Handler {
	private static final String TAG = "StrollOnView";
	/**
	 * Index of the item whose audio is loaded or loading; -1 means none, and then the next play
	 * message loads audio instead of toggling.
	 */
	int playingIndex = -1;
	final StrollOnView view;
	MediaPlayer player;

	public AudioHandler(StrollOnView view) {
		super();
		this.view = view;
		this.player = new MediaPlayer();
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player
				.setOnCompletionListener(new AudioCompletionListener(this, view));
		this.player.setOnPreparedListener(new AudioPreparedListener(this,
				view));
	}

	/**
	 * Reads playingIndex, not selectedIndex, so callers must set it first; any mode other than 3
	 * or 5 does nothing.
	 */
	final void playCurrentAudio() {
		if (this.view.mode == 3) {
			int pointIndex = playingIndex;
			InfoPoint pin = this.view.eyePoints[pointIndex];
			String infoPinFilename = pin.getAudio();
			if (infoPinFilename != null && infoPinFilename.length() != 0) {
				File audioFile = InfoPinFiles.fileFor(infoPinFilename);
				AppLog.logInfo(TAG,
						"download or start info audio: "
								+ pointIndex + " " + audioFile);
				if (audioFile == null || !(audioFile.exists())
						|| !(audioFile.isFile())) {
					// Stops repeated taps while the file downloads; the toggle branch of
					// handleMessage makes the button clickable again.
					this.view.bottomLeftButton.setClickable(false);
					this.view.contentLoader.downloadInfoAudio(this.view.eyePoints[pointIndex]
							.getPointId(),
							"en",
							new AudioDownloadCallback(this,
									pointIndex,
									3));
				} else {
					playFile(audioFile);
				}
			} else {
				// A point without audio loads nothing, so playingIndex is cleared.
				playingIndex = -1;
			}
		} else if (this.view.mode == 5) {
			int index = playingIndex;
			LocalizedTour currentTour = this.view.tours
					.get(index).getSelectedLocale();
			// A tour without a guide audio URL loads nothing here, so playingIndex is cleared; the
			// button state is left unchanged.
			if (currentTour.getGuideAudioUrl() == null || currentTour.getGuideAudioUrl().length() == 0) {
				playingIndex = -1;
				return;
			}
			File audioFile = this.view.tours
					.get(index).getSelectedLocale().getGuideAudio();
			if (audioFile == null || !(audioFile.exists())
					|| !(audioFile.isFile())) {
				this.view.bottomLeftButton.setClickable(false);
				this.view.contentLoader.downloadAudio(currentTour,
						new AudioDownloadCallback(this, index, 5));
			} else {
				playFile(audioFile);
			}
		}
	}

	private void playFile(File file) {
		// reset returns the player to idle, so setDataSource is allowed even when a previous file
		// was loaded.
		this.player.reset();
		try {
			this.player.setDataSource(file.getAbsolutePath());
			this.player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			this.player.reset();
			Toast.makeText(this.view.getContext(),
					R.string.audio_play_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void handleMessage(Message message) {
		AppLog
				.logInfo(TAG, "audio handler handle "
						+ message.what);
		switch (message.what) {
		case 0:
			int mode = message.arg1;
			int index = message.arg2;
			if ((this.view.selectedIndex == index) && (this.view.mode == mode)) {
				if (this.playingIndex == -1) {
					// Drops other queued play messages so that a burst of taps starts the load
					// only once.
					removeMessages(0);
					playingIndex = index;
					playCurrentAudio();
				} else {
					this.view.bottomLeftButton.setClickable(true);
					if (this.player.isPlaying()) {
						player.pause();
						this.view.bottomLeftButton
								.setBackgroundResource(R.drawable.tourguide_player_play);
					} else {
						player.start();
						this.view.bottomLeftButton
								.setBackgroundResource(R.drawable.tourguide_player_pause);
					}
				}
			}
			break;
		// Stop: reset unloads the source and playingIndex is cleared, so the next play message
		// reloads the audio.
		case 3:
			this.player.reset();
			playingIndex = -1;
			break;
		}
	}
}
