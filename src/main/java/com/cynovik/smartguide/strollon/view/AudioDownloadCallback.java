package com.cynovik.smartguide.strollon.view;

import android.widget.Toast;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.strollon.R;

/**
 * Receives the download of one audio file. index and mode record the selection at request time, so
 * a result for an item no longer shown only produces the toast.
 */
final class AudioDownloadCallback implements DownloadCallback {
	private static final String TAG = "StrollOnView";
	private int index;
	final AudioHandler audioHandler;
	private int mode;

	public AudioDownloadCallback(AudioHandler audioHandler,
			int index, int mode) {
		this.audioHandler = audioHandler;
		this.index = index;
		this.mode = mode;
	}

	@Override
	public final void onError() {
		// For the same selection playingIndex is cleared, so the next tap requests the audio
		// again, and the buttons are refreshed; the failure toast is shown in every case.
		if ((this.audioHandler.view.selectedIndex == this.index)
				&& (this.audioHandler.view.mode == this.mode)) {
			this.audioHandler.playingIndex = -1;
			this.audioHandler.view.updateButtons();
		}
		Toast.makeText(this.audioHandler.view.getContext(),
				R.string.audio_download_fail, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onProgress(float value) {
		if ((this.audioHandler.view.selectedIndex == this.index)
				&& (this.audioHandler.view.mode == this.mode)) {
			String progress = this.audioHandler.view.getResources().getString(
					R.string.fetching_audio, Float.valueOf(100.0F *
					value));
			this.audioHandler.view.bottomTitle.setText(progress);
		}
	}

	@Override
	public final void onStart(int totalSize) {
	}

	@Override
	public final void onFinish(String uri) {
		AppLog.logInfo(TAG, "audio downloaded");
		if ((this.audioHandler.view.selectedIndex == this.index)
				&& (this.audioHandler.view.mode == this.mode)) {
			// playingIndex is set first because playCurrentAudio reads it; the file now exists, so
			// it plays directly.
			this.audioHandler.playingIndex = index;
			this.audioHandler.view.updateButtons();
			this.audioHandler.playCurrentAudio();
		}
	}

	@Override
	public void onBaseInfo(int filesize) {

	}
    @Override
    public void onPause() {
    }

	@Override
	public void onRemove() {
	}
}
