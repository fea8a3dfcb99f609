/*
 * Non-cancelable horizontal progress dialog for the catalog download. Its maximum is the file size
 * passed in the FileSize argument.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;


@SuppressWarnings("deprecation")
final class DownloadProgressDialog extends DialogFragment {
	public final Dialog onCreateDialog(Bundle paramBundle) {
		ProgressDialog localProgressDialog = new ProgressDialog(getActivity());
		// A bar showing progress out of max.
		localProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		localProgressDialog.setMessage(getString(R.string.downloading_catalog));
		setCancelable(false);
		return localProgressDialog;
	}

	/**
	 * The max is set here, once the dialog exists. CatalogDownloadListener.onProgress scales its
	 * fraction by this max.
	 */
	public final void onResume() {
		super.onResume();
		((ProgressDialog) getDialog())
				.setMax(getArguments().getInt("FileSize"));
	}
}
