/*
 * Refreshes the locale tour buttons when message 0 arrives; every other what value is ignored.
 */
package com.cynovik.smartguide.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handles update of visible components of locale tour view
 */
final class LocaleHandler extends Handler{
    final CatalogLocaleTourActivity activity;

    LocaleHandler(CatalogLocaleTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // dispatchMessage itself is overridden, so Runnables posted to this handler and a Handler
        // callback are never run.
        switch (msg.what) {
            case 0:
                activity.refreshButtons();
                break;

            default:
                break;
        }
    }
}
