package com.cynovik.smartguide.catalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cynovik.smartguide.StringRes;

/**
 * Shown after a failed catalog download. Quit finishes the activity and retry starts the download
 * again.
 */
final class DownloadConfirmDialog extends DialogFragment {
	final StartGuideFragment fragment;

	DownloadConfirmDialog(StartGuideFragment paramStartGuideFragment) {
		this.fragment = paramStartGuideFragment;
	}

	public final Dialog onCreateDialog(Bundle paramBundle) {
		// Not cancelable, so the only way out is one of the two buttons.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(StringRes.catalog_download_error)
				.setPositiveButton(StringRes.quit,
						new ConfirmPositiveListener(this))
				.setNegativeButton(StringRes.retry,
						new ConfirmNegativeListener(this)).create();
	}
}
