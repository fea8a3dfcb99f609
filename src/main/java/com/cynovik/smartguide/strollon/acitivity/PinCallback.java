/*
 * Receives the info pin download result on the thread of WaypointsTask, reloads the pins file into
 * the activity, and posts the view update to the UI thread.
 */
package com.cynovik.smartguide.strollon.acitivity;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.download.WaypointsCallback;

final class PinCallback implements WaypointsCallback {

    private final StartGuideActivity activity;

    PinCallback(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            activity.infoPins = InfoPinFiles.loadInfoPins();
            if (activity.infoPins != null) {
                // A null load means the file was missing or unparsable, so there is nothing to
                // show.
                activity.runOnUiThread(new SetEyePointsRunnable(activity));
            }
        } else {
            AppLog.logError("StartGuideActivity", "info pin download failed");
        }
    }
}
