/*
 * Handles download manager events on the thread of the Looper it was created on, choosing an
 * action by msg.what. Code 1 moves the task, keyed by its id, from the manager's pending map to
 * its finished map, then calls handleFinished. Code 2 passes the task and the error code in arg1
 * to handleError. Both codes then call scheduleNext. Codes 5, 6 and 7 pass the task to the
 * matching manager handler. Codes 3 and 4 only log.
 */
package com.cynovik.downloader.worker;

import android.os.Handler;
import android.os.Message;

import com.cynovik.downloader.service.DownloadService;

/**
 * handler to consume task events sent to download manager.
 */
final class MessageHandler extends Handler {

    /**
     * The handler reads and writes the manager's task maps directly.
     */
    final DownloadManager manager;

    MessageHandler(DownloadManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        DownloadTask task;
        switch (msg.what) {
            case 2: // task error
                String error = "toast download task file error, code: " + msg.arg1;
                DownloadService.log();
                manager.handleError((DownloadTask) msg.obj, msg.arg1);
                manager.scheduleNext();
                break;
            case 3: // prompt
                DownloadService.log();
                break;
            case 1: // task finished
                task = (DownloadTask) msg.obj;
                // Removing first makes the remaining count logged below leave out this task.
                manager.pendingTasks.remove(task.getTaskId());
                manager.finishedTasks.put(task.getTaskId(), task);
                String s = "toast download task finished, remaining " + manager.pendingTasks.size() + " tasks";
                DownloadService.log();
                manager.handleFinished(task);
                manager.scheduleNext();
                break;
            case 5: // task resumed
                manager.handleResumed((DownloadTask) msg.obj);
                break;
            case 6: // task removed
                String notice = "toast download task remove: " + msg.arg1;
                DownloadService.log();
                manager.handleRemoved((DownloadTask) msg.obj);
                break;
            case 7: // task deleted
                DownloadService.log();
                manager.handleDeleted((DownloadTask) msg.obj);
                break;
            case 4: // task progress
                String progress = "++++++toast " + msg.arg1;
                DownloadService.log();
                String info = "++++++toast" + msg.obj;
                DownloadService.log();
                break;
        }
    }
}
