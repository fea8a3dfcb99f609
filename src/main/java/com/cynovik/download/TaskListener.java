/*
 * Forwards each download service event to the DownloadCallback registered under its task id in
 * manager.callbacks. Error, finish and remove end a task, so they call the callback and then
 * releaseTask. releaseTask drops the callback and releases the wake lock. Once the service reports
 * no tasks left, it also unregisters the listener and unbinds. Start acquires the wake lock unless
 * the wake_lock preference is true.
 */
package com.cynovik.download;

import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovik.downloader.aidl.DownloadListenerStub;

final class TaskListener extends DownloadListenerStub {
    final DownloadManager manager;

    TaskListener(DownloadManager dm) {
        manager = dm;
    }

    /**
     * The wake lock is released whenever the service is still bound, even if other tasks remain.
     * The callback is removed even when the service is already unbound.
     */
    private void releaseTask(String taskId) {
        if (manager.downloadService != null) {
            try {
                int size = manager.downloadService.getAllTasks().length;
                Log.i("DownloadManager", "unbinding service task length: " +size);
                // Unbinding happens only when the service lists zero tasks. Clearing
                // downloadService makes the next queued task bind again.
                if (size == 0) {
                    manager.downloadService.registerListener(null);
                    manager.context.unbindService(manager.serviceConnection);
                    manager.downloadService = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (manager.wakeLock.isHeld()) {
                manager.wakeLock.release();
            }
        }

        manager.callbacks.remove(taskId);
    }

    @Override
    public final void onAdd(String taskId) {
        Log.d("DownloadManager", "onDownloadTaskAdd");
    }

    @Override
    public final void onError(String taskId, int errorCode) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskError callback: " + callback);
        // Events for an id with no stored callback are only logged.
        if (callback != null) {
            callback.onError();
        }
        releaseTask(taskId);
    }

    @Override
    public final void onFinish(String taskId, String path) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskFinish callback: "
                +callback+" filePath: "+path);
        if (callback != null) {
            callback.onFinish(path);
        }
        releaseTask(taskId);
    }

    /**
     * Pause does not call releaseTask, so the task keeps its callback and the wake lock stays
     * held.
     */
    @Override
    public final void onPause(String taskId, float progress) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskPause callback: " + callback);
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public final void onProgress(String taskId, float progress) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * Add and re-add events are only logged and reach no callback.
     */
    @Override
    public final void onReadd(String taskId, float progress) {
        Log.d("DownloadManager", "onDownloadTaskReadd");
    }

    @Override
    public final void onRemove(String taskId) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskRemove callback: " + callback);
        if (callback != null) {
            callback.onRemove();
        }
        releaseTask(taskId);
    }

    @Override
    public final void onStart(String taskId, String filepath, int filesize) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskStart callback: " +callback
                +" filepath: "+filepath+" filesize: "+filesize);
        if (callback != null) {
            callback.onStart(filesize);
        }

        // The isHeld check matters because a wake lock counts references by default. Without it,
        // two acquires would need two releases, and releaseTask releases only once.
        if (!PreferenceManager.getDefaultSharedPreferences(manager.context)
                .getBoolean("wake_lock", false) && !manager.wakeLock.isHeld()) {
            manager.wakeLock.acquire();
        }
    }

    @Override
    public final void onBaseInfo(String taskId, String filepath, int filesize) {
        DownloadCallback callback = manager.callbacks
                .get(taskId);
        Log.d("DownloadManager", "onDownloadTaskBaseInfo callback: "+callback
                +" filepath: "+filepath+" filesize: "+filesize);
        if (callback != null) {
            callback.onBaseInfo(filesize);
        }
    }
}
