/*
 * Turns each message with what 0 into the next showNext call, which drives the splash sequence.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {

    private final SplashActivity splashActivity;

    SplashHandler(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            splashActivity.showNext();
        }
    }
}
