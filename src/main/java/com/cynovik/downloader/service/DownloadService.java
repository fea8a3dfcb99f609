/*
 * Bound service that hosts the download machinery. Binding creates the binder once, registers with
 * NetworkFetcher and starts listening for connectivity changes. Unbinding undoes those
 * registrations and drops pending checks. The receiver, handler and listener each hold this
 * service and share its networkAvailable flag, binder and remoteCallback.
 */
package com.cynovik.downloader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.cynovik.downloader.aidl.DownloadListener;
import com.cynovik.downloader.http.NetworkFetcher;
import com.cynovik.downloader.worker.TaskListener;

public class DownloadService extends Service {
    /**
     * Downloads live under a hidden folder on external storage, and the path is resolved once when
     * the class loads.
     */
    static final String DOWNLOAD_DIR =
        Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/.downloader";
    DownloadListener remoteCallback = null;
    TaskListener listener = new ServiceDownloadListener(this);
    /**
     * Starts false and is set by each connectivity broadcast.
     */
    boolean networkAvailable = false;
    Handler handler = new DelayedCheckHandler(this);
    private BroadcastReceiver connectivityReceiver =
        new ConnectivityReceiver(this);
    DownloadBinder binder = null;

    public static void checkNetworkTick() {
    }

    public static void log() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder survives unbind, so a later bind reuses the same instance and its task
        // manager.
        if (binder == null)
            binder = new DownloadBinder(this, this);
        NetworkFetcher.register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        NetworkFetcher.unregister(this);
        unregisterReceiver(connectivityReceiver);
        // Removing queued messages keeps a pending check from pausing tasks after the client has
        // gone.
        handler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }
}
