/*
 * Owns the task queue and runs on the handler's thread. Message 1001 queues a task, then either
 * binds the service or submits the task at once. Message 1002 drains the queue after connection,
 * and message 1003 submits one task. processQueue hands the head task to the service and registers
 * its callback first.
 */
package com.cynovik.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.cynovik.downloader.service.DownloadService;
import com.cynovik.util.Logger;

final class MessageHandler extends Handler {
    final DownloadManager manager;

    MessageHandler(DownloadManager dm) {
        manager = dm;
    }

    /**
     * Returns true only if the service accepted the head task. On rejection it drops the task and
     * its callback, calls onError and returns false. On a RemoteException the task stays at the
     * head and the result is false.
     */
    private boolean processQueue() {
        Logger.logInfo("DownloadManager","++++++task size: "+manager.taskQueue.size());
        if (!(manager.taskQueue.isEmpty())) {
            DownloadTask task = manager.taskQueue.peek();
            try {
                int status = manager.downloadService.getStatus(task.taskId);
                // If the service reports status 0, 3 or 4 for this id, the task is paused before
                // it is started again.
                if(status == 0 || status == 3 || status == 4) {
                    manager.downloadService.setPaused(task.taskId, true);
                }

                // The callback is stored before startDownload, so events raised during that call
                // can find it.
                manager.callbacks.put(task.taskId, task.callback);
                if (manager.downloadService.startDownload(task.taskId,
                        task.url, task.postData, task.savePath, null)) {
                    manager.taskQueue.poll();
                    return true;
                }
                manager.callbacks.remove(task.taskId);
                manager.taskQueue.poll();
                if (task.callback != null) {
                    task.callback.onError();
                }
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1001:
            // The task is queued before binding, so it waits until onServiceConnected sends 1002.
            manager.taskQueue.offer((DownloadTask) msg.obj);
            if (manager.downloadService == null) {
                Intent intent = new Intent(manager.context, DownloadService.class);
                intent.setPackage("com.cynovik.library.downloader");
                manager.context.bindService(intent, manager.serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                try {
                    manager.downloadService.registerListener(manager.downloadListener);
                } catch (RemoteException e) {
                    android.util.Log.e("DownloadManager",
                            "set downlaod listener error", e);
                }

                processQueue();
            }
            break;
        case 1002:
            while (processQueue());
            break;
        case 1003:
            processQueue();
            break;
        default:
            break;
        }
    }
}
