/*
 * Receives catalog download events for the start activity and drives its dialogs. Start stores the
 * file size and shows the progress dialog, and progress scales a 0..1 fraction onto that dialog.
 * Finish closes the dialog and hands the zip path to an unzip task, while an error shows the retry
 * dialog.
 */
package com.cynovik.smartguide.activity;

import android.os.Bundle;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;

final class CatalogDownloadListener implements DownloadCallback {
	final StartGuideActivity activity;
	
	CatalogDownloadListener(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	public final void onError() {
		this.activity.showDialog(StartGuideActivity.DIALOG_RETRY);
	}
	
	@Override
	public final void onFinish(String zipFilePath) {
		AppLog.logInfo("StartGuideActivity", "catalog download done. going to unzip it");
		this.activity.removeDialog(StartGuideActivity.DIALOG_DOWNLOAD_PROGRESS);
		// Cleared so later size and progress callbacks skip the dialog, and so the retry dialog
		// closes the loading spinner rather than this one.
		this.activity.progressDialog = null;
		new UnzipCatalogTask(this.activity).execute(new String[]{ zipFilePath });
	}
	
	@Override
	public final void onProgress(float progress) {
		if (this.activity.progressDialog != null) {
			// For example, a max of 2000 and progress 0.25 put the bar at 500.
			this.activity.progressDialog.setProgress((int) (this.activity.progressDialog.getMax() * progress));
		}
	}
	
	@Override
	public final void onRemove() {}
	
	@Override
	public final void onStart(int fileSize) {
		AppLog.logInfo("StartGuideActivity", "CATALOG download started");
		// A fresh bundle holds the size that onPrepareDialog reads to set the bar maximum when the
		// dialog is shown.
		this.activity.downloadInfo = new Bundle();
		this.activity.downloadInfo.putInt(this.activity.fileSizeKey, fileSize);
		this.activity.showDialog(StartGuideActivity.DIALOG_DOWNLOAD_PROGRESS);
	}
	
	@Override
	public final void onBaseInfo(int fileSize) {
		if (this.activity.progressDialog != null) {
			this.activity.downloadInfo.putInt(this.activity.fileSizeKey, fileSize);
			this.activity.progressDialog.setMax(fileSize);
		}
	}
	
	@Override
	public final void onPause() {}
}
