/*
 * Serves the client's Downloader calls by forwarding them to one DownloadManager built with the
 * service's listener. Registering a callback only stores it on the service.
 */
package com.cynovik.downloader.service;

import android.content.Context;

import com.cynovik.downloader.aidl.DownloadListener;
import com.cynovik.downloader.aidl.DownloaderStub;
import com.cynovik.downloader.worker.DownloadManager;

/**
 * The service's binder: hands each task to the worker, whose events go through the service's
 * listener to the registered remote callback.
 */
final class DownloadBinder extends DownloaderStub {
    final DownloadService service;
    final DownloadManager taskManager;

    DownloadBinder(Context context, DownloadService service) {
        this.service = service;
        // The manager's handler runs on the creating thread, so this binder must be built on the
        // service's main thread.
        taskManager = new DownloadManager(service.listener);
    }

    @Override
    public boolean startDownload(String taskId, String url, String postData, String savePath,
            String extra) {
        // extra is not passed on, and the manager returns true even when the id is already
        // pending.
        return taskManager.startDownload(taskId, url, postData, savePath);
    }

    @Override
    public void setPaused(String taskId, boolean paused) {
        // A waiting or running task reports a removal; a paused or finished one is only forgotten.
        taskManager.remove(taskId);
    }

    @Override
    public int getStatus(String taskId) {
        return taskManager.getStatus(taskId);
    }

    @Override
    public String[] getAllTasks() {
        return taskManager.getAllTasks();
    }

    @Override
    public void registerListener(DownloadListener listener) {
        service.remoteCallback = listener;
    }
}
