/*
 * Ends the start activity from the exit button of the failed-unzip dialog; the dialog and button
 * arguments are ignored.
 */
package com.cynovik.smartguide.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final StartGuideActivity activity;
	
	FinishOnClickListener(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
