/*
 * Extracts the downloaded catalog zip into the storage files directory off the UI thread, deletes
 * the zip either way, and reloads the regions on success. onPreExecute and onPostExecute set and
 * clear the activity's unzipping flag around the spinner dialog. The result then either draws the
 * region buttons or shows the error dialog.
 */
package com.cynovik.smartguide.activity;

import android.os.AsyncTask;

import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.Storage;

import java.io.File;

final class UnzipCatalogTask extends AsyncTask {
	final StartGuideActivity activity;
	
	UnzipCatalogTask(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	protected final Object doInBackground(Object[] zipPathArray) {
		// Expects one path; only index 0 is read.
		String[] zipPaths = (String[]) zipPathArray;
		AppLog.logDebug("StartGuideActivity", "unzipping catalog: " + zipPaths[0]);
		
		Boolean result;
		File extractTo = ZipUtils.unzip(new File(zipPaths[0]), Storage.getFilesDir());
		
		if (extractTo == null) {
			AppLog.logDebug("StartGuideActivity", "unzipping catalog failed: " + zipPaths[0]);
			ZipUtils.deleteRecursively(new File(zipPaths[0]));
			result = Boolean.valueOf(false);
		} else {
			AppLog.logDebug("StartGuideActivity", "unzipping catalog success: " + zipPaths[0]
						+ " zip extract path: " + extractTo.getAbsolutePath());
			ZipUtils.deleteRecursively(new File(zipPaths[0]));
			// Loaded here in the background so the UI thread only has to draw the buttons.
			this.activity.loadRootRegion();
			result = Boolean.valueOf(true);
		}
		
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		this.activity.unzipping = false;
		this.activity.dismissDialog(StartGuideActivity.DIALOG_UNZIPPING);
		
		if (success.booleanValue()) {
			// False means the reload still left no root region, so the activity closes.
			if (!this.activity.showRegionButtons()) {
				AppLog.logError("StartGuideActivity", "downloading is finished but can't setup the region view.");
				this.activity.finish();
			}
		} else {
			this.activity.showDialog(StartGuideActivity.DIALOG_ERROR);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		this.activity.unzipping = true;
		this.activity.showDialog(StartGuideActivity.DIALOG_UNZIPPING);
	}
}
