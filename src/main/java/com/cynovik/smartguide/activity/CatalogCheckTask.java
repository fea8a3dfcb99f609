package com.cynovik.smartguide.activity;

import android.os.AsyncTask;

/**
 * Checks whether a newer catalog revision is available
 */
final class CatalogCheckTask extends AsyncTask {
    final CatalogActivity activity;

    CatalogCheckTask(CatalogActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the newer catalog revision, or -1 when it is not above the saved one. An interrupted
     * sleep just checks early.
     */
    private Integer computeResult() {
        try {
            //wait 5 seconds before checking
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            //do nothing
        }

        int catalogRev = activity.catalog.fetchCatalogRevision();
        int savedRev = activity.app.getCatalogRevision();

        //if catalog revision was changed, there is update available
        if (catalogRev > savedRev)
            return catalogRev;

        return -1;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return computeResult();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground always returns an Integer; -1 means no update.
        Integer result = (Integer) obj;

        if (result != -1) {
            //if update is available, save revision
            activity.app.saveCatalogRevision(result);
            activity.saveRevisionTime(System.currentTimeMillis());

            // The update dialog is offered only while the activity is resumed; otherwise the
            // revision is only saved.
            if (activity.resumed)
                activity.checkCatalogUpdate();
        } else {
            activity.catalog.fetchMapExtra();
        }
    }
}
