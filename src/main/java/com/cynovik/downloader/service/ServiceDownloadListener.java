/*
 * Relays each download task event to the remote client's DownloadListener, when one is set on the
 * service. Every callback sends the task id plus, where relevant, the saved file path, the total
 * size or a progress fraction. A RemoteException from the client is caught and dropped, so a
 * failing client call does not reach the caller of the listener. Removal and deletion both reach
 * the client as onRemove.
 */
package com.cynovik.downloader.service;

import android.os.RemoteException;

import com.cynovik.downloader.worker.DownloadTask;
import com.cynovik.downloader.worker.TaskListener;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

final class ServiceDownloadListener implements TaskListener {
    final DownloadService service;

    private ConcurrentHashMap tasks = new ConcurrentHashMap();

    ServiceDownloadListener(DownloadService downloadservice) {
        service = downloadservice;
    }

    /**
     * Fraction of the task downloaded, or 0 when the total is zero or negative; 250 of 1000 gives
     * 0.25.
     */
    private static float progressRatio(DownloadTask task){
        float total = task.getTotalSize();
        float ratio = 0.0f;
        // Guarding the divisor keeps a zero total from producing NaN or infinity.
        if (total > 0){
            ratio = task.getDownloadedSize() / total;
        }
        return ratio;
    }

    @Override
    public final void onTaskAdded(DownloadTask task) {
        // The callback is read from the service on every event, so a client set later gets the
        // next event at once; with none set, the event is dropped.
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onAdd(task.getId());
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskError(DownloadTask task, int errorcode) {
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onError(task.getId(), errorcode);
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskResumed(DownloadTask task) {
        if (service.remoteCallback != null) {
            try {
                // A resumed task is reported as a start, with the full path built from the save
                // directory and the file name.
                service.remoteCallback.onStart(task.getId(), task.getSaveDir()+File.separator+task.getFileName(), task.getTotalSize());
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskProgress(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onProgress(dtask.getId(), progressRatio(dtask));
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskRemoved(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onRemove(dtask.getId());
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskStopped(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                // A stopped task is reported as paused, with its current fraction.
                service.remoteCallback.onPause(dtask.getId(), progressRatio(dtask));
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskFinished(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onFinish(dtask.getId(), dtask.getSaveDir()+File.separator+dtask.getFileName());
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskDeleted(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onRemove(dtask.getId());
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public final void onTaskWaiting(DownloadTask dtask) {
        if (service.remoteCallback != null) {
            try {
                // A waiting task is reported to the client as re-added, with its current progress
                // fraction.
                service.remoteCallback.onReadd(dtask.getId(), progressRatio(dtask));
            } catch (RemoteException remoteexception) {
            }
        }
    }

}
