/*
 * A download callback that reacts only when a download finishes, and ignores every other event,
 * including errors, pauses and progress.
 */
package com.cynovik.smartguide.model;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;

import java.io.File;

/**
 * Unzips the downloaded map extras into the files directory, where Storage.getMapFile reads them.
 */
final class MapExtraCallback implements DownloadCallback {

	public final void onBaseInfo(int fileSize) {
	}

	public final void onError() {
	}

	public final void onFinish(String filepath) {
		ZipUtils.unzip(new File(filepath), Storage.getFilesDir());
		// The archive is deleted only after unzip returns, so its contents are extracted before
		// the file is removed.
		ZipUtils.deleteRecursively(new File(filepath));
	}

	public final void onPause() {
	}

	public final void onProgress(float progress) {
	}

	public final void onRemove() {
	}

	public final void onStart(int fileSize) {
	}
}
