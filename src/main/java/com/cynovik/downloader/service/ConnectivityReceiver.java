/*
 * Turns connectivity broadcasts into DownloadService's networkAvailable flag and schedules a check
 * on the service's shared handler. A lost network posts the check at once. An available one posts
 * it after 20 seconds, and DelayedCheckHandler skips it if the flag is still true.
 */
package com.cynovik.downloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {
    final DownloadService service;

    ConnectivityReceiver(DownloadService downloadservice) {
        service = downloadservice;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Dropping pending checks first means only the newest broadcast's check stays queued.
        service.handler.removeCallbacksAndMessages(null);
        service.networkAvailable = true;
        String action = intent.getAction();
         ConnectivityManager manager =
            (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any other action, or the no-connectivity extra, counts as offline; otherwise the active
        // network must exist and be connected.
        if (!action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)
                || intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            service.networkAvailable = false;
        } else {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
	        service.networkAvailable = (networkinfo != null) && (networkinfo.isConnected());
        }
        StringBuilder stringbuilder =
	                new StringBuilder("ConnectivityManager ret=").append(service.networkAvailable);
        DownloadService.log();
        if (service.networkAvailable) {
            service.handler.sendEmptyMessageDelayed(0, 20000L);
        } else {
            service.handler.sendEmptyMessage(0);
        }
    }
}
