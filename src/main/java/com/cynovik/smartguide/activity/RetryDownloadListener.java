/*
 * Restarts the catalog download with the activity's shared listener and shows the loading spinner,
 * which the progress or retry dialog later replaces.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

final class RetryDownloadListener implements DialogInterface.OnClickListener {
	final StartGuideActivity activity;
	
	RetryDownloadListener(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.catalogManager.fetchCatalog(this.activity.downloadListener);
		this.activity.showDialog(StartGuideActivity.DIALOG_LOADING);
	}
}
