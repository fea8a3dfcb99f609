/*
 * Starts playback once the shared player finishes its asynchronous prepare, and switches the
 * bottom-left button to the pause icon so the icon matches the playing state.
 */
package com.cynovik.smartguide.strollon.view;

import android.media.MediaPlayer;

import com.cynovik.smartguide.strollon.R;

final class AudioPreparedListener implements
		MediaPlayer.OnPreparedListener {

	final AudioHandler audioHandler;
	final StrollOnView view;

	AudioPreparedListener(AudioHandler audioHandler, StrollOnView view) {
		this.audioHandler = audioHandler;
		this.view = view;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		this.audioHandler.player.start();
		this.audioHandler.view.bottomLeftButton
				.setBackgroundResource(R.drawable.tourguide_player_pause);
	}

}
