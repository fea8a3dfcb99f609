/*
 * Turns download and post requests into tasks and hands them to a bound remote download service
 * through a handler. A request's URL is normalized first and the request is dropped if the URL is
 * invalid. A valid request is sent to MessageHandler as message 1001, which queues it and binds
 * the service when needed. MessageHandler, ServiceConnectionImpl and TaskListener share this
 * object's queue, callback map, service proxy and wake lock. The service reports events to
 * TaskListener, which finds each task's callback in the callback map by task id.
 */
package com.cynovik.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;

import com.cynovik.downloader.aidl.DownloadListener;
import com.cynovik.downloader.aidl.Downloader;
import com.cynovik.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class DownloadManager {
    protected Context context;

    /**
     * Acquired by TaskListener when a task starts and released in TaskListener.releaseTask.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Set only when a URL is rejected and never cleared, so it keeps the last rejection message.
     */
    protected String errorMessage;

    /**
     * Null until ServiceConnectionImpl connects, and null again after a disconnect or once the
     * service reports no tasks left; every caller checks for null first.
     */
    Downloader downloadService;
    DownloadListener downloadListener = new TaskListener(this);
    ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

    /**
     * Tasks not yet accepted by the service; only MessageHandler adds or removes entries.
     */
    final LinkedList<DownloadTask> taskQueue = new LinkedList<DownloadTask>();
    /**
     * Keyed by task id, so a new task with an id already in use replaces the earlier callback.
     */
    final Map<String, DownloadCallback> callbacks = new HashMap<String, DownloadCallback>();
    protected Handler handler = new MessageHandler(this);

    public DownloadManager(Context ctx) {
        context = ctx;
        wakeLock = ((PowerManager) context
                .getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "DownloadManager");
    }

    /**
     * Routing through the handler means queueing and binding happen on the handler's thread, not
     * on the caller's.
     */
    private void enqueue(DownloadTask task) {
        handler.obtainMessage(1001, task).sendToTarget();
    }

    public static String normalizeUrl(String input) {
        String result = null;
        if (input == null) {
            // do nothing
        } else if (input.length() == 0) {
            result = null;
        } else {
            result = input.replace(' ', '+');
            int index = result.indexOf("://");
            if (index == -1) {
                result = "http://" + result;
            } else {
                String scheme = result.substring(0, index);
                if (!(scheme.equalsIgnoreCase("http"))
                        && !(scheme.equalsIgnoreCase("https")))
                    result = null;
            }
        }
        return result;
    }

    /**
     * An invalid URL is only logged and stored in errorMessage, and the callback is never called.
     * saveFolder must not be null. Folder "/sdcard/dl" with file "a.apk" gives "/sdcard/dl/a.apk".
     * With no file name the path ends in a separator.
     */
    protected final void download(String taskId, String url, String saveFolder,
            String fileName, DownloadCallback callback) {
        String normalizedUrl = normalizeUrl(url);

        if (normalizedUrl == null) {
            errorMessage = "Invalid URL " + url;
            Logger.logError("DownloadManager", "send request "+errorMessage);
            return;
        }

        Logger.logInfo("DownloadManager", normalizedUrl);

        DownloadTask task = new DownloadTask();
        task.taskId = taskId;
        task.url = normalizedUrl;
        task.postData = null;
        if (fileName == null || fileName.length() == 0) {
            task.savePath = saveFolder.endsWith(File.separator) ? saveFolder
                    : ( saveFolder + File.separator );
        } else {
            task.savePath = saveFolder.endsWith(File.separator) ? ( saveFolder + fileName )
                    : ( saveFolder + File.separator + fileName );
        }
        task.callback = callback;
        enqueue(task);
    }

    /**
     * Does nothing while the service is unbound; remote failures are printed and otherwise
     * ignored.
     */
    protected final void setPaused(String taskId, boolean paused) {
        if (downloadService != null) {
            try {
                downloadService.setPaused(taskId, paused);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when unbound or when the remote call fails, because status then stays 0.
     */
    protected final boolean isDownloading(String taskId) {
        if(downloadService != null) {
            int status = 0;
            try {
                status = downloadService.getStatus(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // status codes 1 to 3 count as an active task
            if(status == 1 || status == 2 || status == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like download, but sends postData, and the save path is always the folder with a
     * trailing separator.
     */
    protected final void post(String taskId, String url, String postData,
            String saveFolder, DownloadCallback callback) {
        String normalizedUrl = normalizeUrl(url);

        if (normalizedUrl == null) {
            errorMessage = "Invalid URL " + url;
            Logger.logError("DownloadManager", "post Request "+errorMessage);
            return;
        }
        DownloadTask task = new DownloadTask();
        task.taskId = taskId;
        task.url = normalizedUrl;
        task.postData = postData;
        task.savePath = saveFolder.endsWith(File.separator) ? saveFolder
                : ( saveFolder + File.separator );
        task.callback = callback;
        enqueue(task);
    }
}
