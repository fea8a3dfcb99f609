/*
 * Reacts to catalog download events by changing which dialog the owning StartGuideFragment shows.
 * On start it shows a progress bar sized from the file size, and on error it shows a quit-or-retry
 * prompt. On finish it closes the dialog, unpacks and deletes the archive, and tells the host
 * through onGuideClosed. The dialog on screen is tracked in the fragment's dialog field, which
 * showDialog and onFinish both update.
 */
package com.cynovik.smartguide.catalog;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.Storage;

import java.io.File;

final class CatalogDownloadListener implements DownloadCallback {
	final StartGuideFragment fragment;

	CatalogDownloadListener(StartGuideFragment paramStartGuideFragment) {
		this.fragment = paramStartGuideFragment;
	}

	/**
	 * Does the same as onStart, so whichever of the two arrives builds a fresh progress dialog
	 * whose max is the reported size.
	 */
	public final void onBaseInfo(int fileSize) {
		AppLog.logInfo("StartGuideFragment",
				"CATALOG download get base info");
		DownloadProgressDialog localDownloadProgressDialog = new DownloadProgressDialog();
		Bundle localBundle = new Bundle();
		localBundle.putInt("FileSize", fileSize);
		localDownloadProgressDialog.setArguments(localBundle);
		this.fragment.showDialog(localDownloadProgressDialog);
	}

	/**
	 * Going through showDialog replaces the spinner or progress bar with the error prompt.
	 */
	public final void onError() {
		this.fragment.showDialog(new DownloadConfirmDialog(this.fragment));
	}

	/**
	 * Clearing the reference makes the next showDialog call use show() rather than a replace
	 * transaction. The catalog is unzipped into the files directory before onGuideClosed reloads it.
	 */
	public final void onFinish(String filepath) {
		if (this.fragment.dialog != null) {
			this.fragment.dialog.dismiss();
			this.fragment.dialog = null;
		}
		ZipUtils.unzip(new File(filepath), Storage.getFilesDir());
		// The archive is deleted only after unzip has returned.
		ZipUtils.deleteRecursively(new File(filepath));
		this.fragment.callback.onGuideClosed();
	}

	public final void onPause() {
	}

	/**
	 * progress is treated as a fraction of the whole, so 0.25 against a max of 4000 sets 1000. The
	 * spinner and dialogs not yet created are skipped.
	 */
	public final void onProgress(float progress) {
		if ((this.fragment.dialog != null)
				&& ((this.fragment.dialog instanceof DownloadProgressDialog))) {
			ProgressDialog localProgressDialog = (ProgressDialog) this.fragment.dialog
					.getDialog();
			if (localProgressDialog != null)
				localProgressDialog
						.setProgress((int) (progress * localProgressDialog
								.getMax()));
		}
	}

	public final void onRemove() {
	}

	public final void onStart(int fileSize) {
		AppLog.logInfo("StartGuideFragment",
				"CATALOG download started");
		DownloadProgressDialog localDownloadProgressDialog = new DownloadProgressDialog();
		Bundle localBundle = new Bundle();
		localBundle.putInt("FileSize", fileSize);
		localDownloadProgressDialog.setArguments(localBundle);
		this.fragment.showDialog(localDownloadProgressDialog);
	}
}
