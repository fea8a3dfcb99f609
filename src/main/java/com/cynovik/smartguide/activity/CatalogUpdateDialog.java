/*
 * Asks whether to update the catalog and records the answer on the hosting catalog activity
 * through saveRevisionTime. Update now also resets the region before storing the time. Update now
 * and never both store Long.MAX_VALUE. Later and backing out both store the current time plus five
 * hours. Every path casts the host to CatalogActivity, so this dialog only works inside that
 * activity.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;


public final class CatalogUpdateDialog extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	// Public and without arguments, so the fragment can be rebuilt after a rotation or restore.
	public CatalogUpdateDialog() {
	}
	
	/**
	 * Backing out of the dialog counts the same as choosing later.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		((CatalogActivity) getActivity()).saveRevisionTime(5 * AlarmManager.INTERVAL_HOUR /* 5 hours */ + System.currentTimeMillis());
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		default:
			break;
		// Resets the region first, then stores the largest possible time.
		case DialogInterface.BUTTON_POSITIVE:
			((CatalogActivity) getActivity()).resetRegion();
			((CatalogActivity) getActivity()).saveRevisionTime(Long.MAX_VALUE);
			break;
			
		// 5 * 3,600,000 ms is 18,000,000 ms, added to the current clock.
		case DialogInterface.BUTTON_NEGATIVE:
			((CatalogActivity) getActivity()).saveRevisionTime(5 * AlarmManager.INTERVAL_HOUR /* 5 hours */ + System.currentTimeMillis());
			break;
			
		case DialogInterface.BUTTON_NEUTRAL:
			((CatalogActivity) getActivity()).saveRevisionTime(Long.MAX_VALUE);
			break;
		}
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(R.string.catalog_update_message)
					.setPositiveButton(R.string.update_now, this)
					.setNeutralButton(R.string.update_never, this)
					.setNegativeButton(R.string.update_later, this)
					.setOnCancelListener(this);
		return builder.create();
	}
}
