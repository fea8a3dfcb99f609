/*
 * Runs the check that ConnectivityReceiver posts: when the network flag is false and a task
 * manager exists, it pauses every task, and otherwise it ignores the message.
 */
package com.cynovik.downloader.service;

import android.os.Handler;
import android.os.Message;

final class DelayedCheckHandler extends Handler {
    final DownloadService service;

    DelayedCheckHandler(DownloadService downloadservice) {
        service = downloadservice;
    }

    @Override
    public final void handleMessage(Message message) {
        if (service.binder == null || service.binder.taskManager == null || service.networkAvailable) {
            return;
        }
        DownloadService.checkNetworkTick();
        service.binder.taskManager.pauseAll();
    }
}
