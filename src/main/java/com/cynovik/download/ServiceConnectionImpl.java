/*
 * Handles the binding to the download service. On connect it stores the service proxy and
 * registers the shared listener. It then sends message 1002 so tasks queued while unbound are
 * submitted. On disconnect it clears the proxy, so the next queued task binds again.
 */
package com.cynovik.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cynovik.downloader.aidl.DownloaderStub;
import com.cynovik.util.Logger;

final class ServiceConnectionImpl implements ServiceConnection {
    final DownloadManager manager;

    ServiceConnectionImpl(DownloadManager dm) {
        manager = dm;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder downloader) {
        Logger.logInfo("DownloadManager", "SERVICE CONNECTED");
        manager.downloadService = DownloaderStub.asInterface(downloader);
        try {
            manager.downloadService.registerListener(manager.downloadListener);
        } catch (RemoteException e) {
            android.util.Log.e("DownloadManager",
                    "set downlaod listener error", e);
        }
        // Sent after the listener is registered, so the listener is in place before any queued
        // task starts.
        manager.handler
                .sendEmptyMessage(1002);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.logInfo("DownloadManager", "SERVICE DISCONNECTED");
        manager.downloadService = null;
    }
}
