/*
 * Advances the splash screen for each message whose what is 0; other codes are ignored.
 */
package com.cynovik.smartguide.activity;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
	final SplashActivity activity;
	
	SplashHandler(SplashActivity splash) {
		this.activity = splash;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			this.activity.showNextSplash();
		}
	}
}
