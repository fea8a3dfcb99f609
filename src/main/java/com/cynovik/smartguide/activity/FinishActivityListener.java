/*
 * Closes the tour mode chooser when the view it is bound to is clicked.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class FinishActivityListener implements View.OnClickListener {
	final ChooseTourModeActivity activity;
	
	FinishActivityListener(ChooseTourModeActivity choose) {
		this.activity = choose;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
