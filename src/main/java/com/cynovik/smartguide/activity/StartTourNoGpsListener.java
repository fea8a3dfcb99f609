/*
 * Starts the tour held by the intent with GPS mode off, writing the flag into the same intent on
 * every click before sending it.
 */
package com.cynovik.smartguide.activity;

import android.content.Intent;
import android.view.View;

final class StartTourNoGpsListener implements View.OnClickListener {
	final ChooseTourModeActivity activity;
	final Intent intent;
	
	StartTourNoGpsListener(ChooseTourModeActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public final void onClick(View v) {
		this.intent.putExtra("LocaleTourGPS", false);
		this.intent.setPackage("com.cynovik.smartguide.strollon");
		this.activity.startActivity(this.intent);
	}
}
