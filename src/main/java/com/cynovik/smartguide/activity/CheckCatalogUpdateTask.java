/*
 * Fetches the server catalog revision off the UI thread and compares it with the saved one. A
 * newer revision is saved along with the current time; otherwise the map extras are fetched.
 */
package com.cynovik.smartguide.activity;

import android.os.AsyncTask;

final class CheckCatalogUpdateTask extends AsyncTask {
	final StartGuideActivity activity;
	
	CheckCatalogUpdateTask(StartGuideActivity startGuide) {
		this.activity = startGuide;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		int rev = this.activity.catalogManager.fetchCatalogRevision();
		// -1 means no newer revision; for example, server 7 against stored 7 gives -1.
		return rev > this.activity.app.getCatalogRevision() ? Integer.valueOf(rev) : Integer.valueOf(-1);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Integer rev = (Integer) result;
		
		if (rev.intValue() != -1) {
			this.activity.app.saveCatalogRevision(rev.intValue());
			this.activity.saveRevisionTime(System.currentTimeMillis());
		} else {
			this.activity.catalogManager.fetchMapExtra();
		}
	}
}
