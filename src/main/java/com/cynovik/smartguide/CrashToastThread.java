package com.cynovik.smartguide;

import android.os.Looper;
import android.widget.Toast;

/**
 * Crash notification toast thread
 */
final class CrashToastThread extends Thread {
    final CrashReporter owner;

    CrashToastThread(CrashReporter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Toast needs a Looper on the calling thread; without prepare, makeText throws.
        Looper.prepare();
        Toast toast = Toast.makeText(owner.context, "Sorry, the app crashed. We will fix it soon", Toast.LENGTH_LONG);
        toast.show();
    }
}
