/*
 * Error prompt shown when the catalog download fails. Its quit and retry listeners reach back to
 * the owning StartGuideFragment through the fragment field.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;


final class DownloadConfirmDialog extends DialogFragment {
	final StartGuideFragment fragment;

	DownloadConfirmDialog(StartGuideFragment paramStartGuideFragment) {
		this.fragment = paramStartGuideFragment;
	}

	public final Dialog onCreateDialog(Bundle paramBundle) {
		// Because it is not cancelable, back or an outside tap cannot dismiss it, so the user must
		// pick quit or retry.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.catalog_download_error)
				.setPositiveButton(R.string.quit,
						new ConfirmPositiveListener(this))
				.setNegativeButton(R.string.retry,
						new ConfirmNegativeListener(this)).create();
	}
}
