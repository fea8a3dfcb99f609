/*
 * Non-cancelable spinner shown by StartGuideFragment.downloadCatalog while the fetch begins.
 * CatalogDownloadListener later replaces it with the progress dialog or the error prompt.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;


@SuppressWarnings("deprecation")
final class LoadingDialog extends DialogFragment {
	public final Dialog onCreateDialog(Bundle paramBundle) {
		ProgressDialog localProgressDialog = new ProgressDialog(getActivity());
		// A spinner, shown while the size is still unknown.
		localProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		localProgressDialog.setMessage(getString(R.string.loading_catalog));
		// Back cannot close it. Only a later showDialog or dismiss removes it.
		setCancelable(false);
		return localProgressDialog;
	}
}
