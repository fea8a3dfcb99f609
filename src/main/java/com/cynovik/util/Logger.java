package com.cynovik.util;

import android.util.Log;

/**
 * Adds the prefix to every tag, so tag "X" logs as com.cynovik.library.X.
 */
public final class Logger {

    public static void logInfo(String tag, String info) {
        Log.i("com.cynovik.library." + tag, info);
    }

    public static void logError(String tag, String error) {
        Log.e("com.cynovik.library." + tag, error);
    }
}
