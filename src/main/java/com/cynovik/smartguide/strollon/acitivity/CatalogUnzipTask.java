/*
 * Extracts a downloaded catalog zip into the storage directory on a worker thread, then refreshes
 * the activity's tours and info pins. onPreExecute sets the activity's catalogUpdating flag, which
 * keeps onResume from starting another catalog download while extraction runs, and onPostExecute
 * clears it. The zip is deleted in both outcomes.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.os.AsyncTask;

import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;

import java.io.File;

/**
 * zipファイルの解凍タスク
 *
 */
final class CatalogUnzipTask extends
        AsyncTask<String, Void, Boolean> {

    private final StartGuideActivity activity;

    CatalogUnzipTask(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        AppLog.logDebug("StartGuideActivity", "unzipping catalog: "
                + params[0]);
        // A null result means extraction failed, and a non-null one is logged as the extract path.
        File file = ZipUtils.unzip(new File(params[0]),
                Storage.getFilesDir());
        if (file == null) {
            AppLog.logDebug("StartGuideActivity",
                    "unzipping catalog failed: " + params[0]);
            ZipUtils.deleteRecursively(new File(params[0]));
            return Boolean.valueOf(false);
        }
        AppLog.logDebug("StartGuideActivity", "unzipping catalog success: "
                + params[0] + " zip extract path: " + file.getAbsolutePath());
        ZipUtils.deleteRecursively(new File(params[0]));
        activity.initCatalog();
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onPreExecute() {
        activity.catalogUpdating = true;
        activity.strollOnView.showUnzipping();
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        activity.catalogUpdating = false;
        if (success.booleanValue()) {
            // Pins are loaded only if none are held yet, so pins already stored by PinCallback are
            // kept.
            activity.initCatalog();
            activity.strollOnView.showInfoIfIdle();
            activity.strollOnView.setWalkTours(activity.app.getTours());
            if (activity.infoPins == null) {
                activity.infoPins = InfoPinFiles.loadInfoPins();
                activity.strollOnView.setEyePoints(activity.infoPins);
            }
        } else {
            // Opens the extract-error dialog, whose only button finishes the activity.
            activity.showDialog(0);
        }
    }
}
