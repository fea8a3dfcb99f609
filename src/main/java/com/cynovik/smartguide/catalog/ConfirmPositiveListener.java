/*
 * Quit button of the download error prompt. It finishes the host activity instead of retrying the
 * download.
 */
package com.cynovik.smartguide.catalog;

import android.content.DialogInterface;

final class ConfirmPositiveListener implements DialogInterface.OnClickListener {
	final DownloadConfirmDialog dialog;

	ConfirmPositiveListener(DownloadConfirmDialog paramDownloadConfirmDialog) {
		this.dialog = paramDownloadConfirmDialog;
	}

	public final void onClick(DialogInterface paramDialogInterface, int which) {
		this.dialog.getActivity().finish();
	}
}
