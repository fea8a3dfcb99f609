/*
 * Ends the start activity from the exit button of the failed-download dialog, whatever button
 * value is passed.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final StartGuideActivity activity;
	
	ExitDialogListener(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
