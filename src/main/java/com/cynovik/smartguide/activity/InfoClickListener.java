/*
 * Opens the info screen from the start activity's info button.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

final class InfoClickListener implements View.OnClickListener {
	final StartGuideActivity activity;
	
	InfoClickListener(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.activity, InfoActivity.class);
		// Limits the intent to the named package so it resolves only there.
		intent.setPackage("com.cynovik.smartguide.strollon");
		this.activity.startActivity(intent);
	}
}
