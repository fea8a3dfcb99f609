/*
 * Checks on a worker thread whether the server offers a newer catalog revision than the app holds.
 * It then records that revision on the UI thread. doInBackground returns the newer revision, or -1
 * when there is none. onPostExecute saves a real revision and stores the current time in the
 * shared preferences file.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * backgroundタスク、カタログのバージョンチェックを行う。
 *
 */
final class CatalogCheckTask extends AsyncTask<Void, Void, Integer> {

    private final StartGuideActivity activity;

    CatalogCheckTask(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Integer doInBackground(Void... param) {
        int targetRevision = activity.introDownloader
                .fetchCatalogRevision();
        // Example: server 12 and local 10 give 12, while server 10 or 9 gives -1, so an equal
        // revision counts as no update.
        return Integer.valueOf(targetRevision > activity.app
                .getCatalogRevision() ? targetRevision : -1);
    }

    @Override
    protected final void onPostExecute(Integer targetRevision) {
        if (targetRevision.intValue() != -1) {
            activity.app.saveCatalogRevision(targetRevision
                    .intValue());
            SharedPreferences.Editor editor = activity.getSharedPreferences(
                    "TourGuidePrefsFile",
                    Context.MODE_PRIVATE).edit();
            editor.putLong("CatalogRevisionTimeStamp",
                    System.currentTimeMillis());
            editor.commit();
        }
    }
}
