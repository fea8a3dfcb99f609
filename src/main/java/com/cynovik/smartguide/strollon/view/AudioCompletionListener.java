/*
 * When playback ends, puts the play icon back on the bottom-left button (only if it has a
 * background), resets the shared player and clears playingIndex, so the next play message loads
 * the audio again instead of toggling.
 */
package com.cynovik.smartguide.strollon.view;

import android.media.MediaPlayer;

import com.cynovik.smartguide.strollon.R;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioHandler audioHandler;
	final StrollOnView view;

	AudioCompletionListener(AudioHandler audioHandler, StrollOnView view) {
		this.audioHandler = audioHandler;
		this.view = view;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		if (this.audioHandler.view.bottomLeftButton.getBackground() != null) {
			this.audioHandler.view.bottomLeftButton
					.setBackgroundResource(R.drawable.tourguide_player_play);
		}
		this.audioHandler.player.reset();
		this.audioHandler.playingIndex = -1;
	}
}
