package com.cynovik.smartguide;

import android.util.Log;

/**
 * Wrapper for android.util.Log
 * prefixes every tag with the package name
 **/
public class AppLog {
    /**
     * Computed once, so the tag "Audio" becomes "com.cynovik.smartguide.Audio".
     */
    private static final String tagPrefix = AppLog.class.getPackage().getName() + ".";

    public static int logDebug(String tag, String msg) {
        return Log.d(tagPrefix + tag, msg);
    }

    public static int logInfo(String tag, String msg) {
        return Log.i(tagPrefix + tag, msg);
    }

    public static int logError(String tag, String msg) {
        return Log.e(tagPrefix + tag, msg);
    }
}
