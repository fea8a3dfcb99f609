package com.cynovik.smartguide;

import android.os.Handler;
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
        // The looper runs the toast while it shows (3.5 s for LENGTH_LONG), then quits so the thread ends.
        final Looper looper = Looper.myLooper();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        }, 3500);
        Looper.loop();
    }
}
