/*
 * Retry button of the download error prompt. It closes the prompt and starts the catalog download
 * again, which brings back the loading spinner.
 */
package com.cynovik.smartguide.catalog;

import android.content.DialogInterface;

final class ConfirmNegativeListener implements
		DialogInterface.OnClickListener {
	final DownloadConfirmDialog dialog;

	ConfirmNegativeListener(DownloadConfirmDialog paramDownloadConfirmDialog) {
		this.dialog = paramDownloadConfirmDialog;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int which) {
		paramDialogInterface.dismiss();
		this.dialog.fragment.downloadCatalog();
	}
}
