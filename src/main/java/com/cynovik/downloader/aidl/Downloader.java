package com.cynovik.downloader.aidl;

import android.os.RemoteException;

/**
 * Calls the client makes on the download service. Task ids are chosen by the client; savePath is
 * a folder ending in a separator (the file is named by the server) or a full file path.
 */
public interface Downloader {
    /**
     * Returns false when the task cannot be taken.
     */
    boolean startDownload(String taskId, String url, String postData, String savePath, String extra)
            throws RemoteException;

    /**
     * Stops and drops the task, whatever the flag says.
     */
    void setPaused(String taskId, boolean paused) throws RemoteException;

    /**
     * 0 unknown, 1 waiting, 2 running, 3 paused, 4 finished.
     */
    int getStatus(String taskId) throws RemoteException;

    /**
     * Ids of the tasks not yet finished.
     */
    String[] getAllTasks() throws RemoteException;

    /**
     * The one listener that receives every task's events; null clears it.
     */
    void registerListener(DownloadListener listener) throws RemoteException;
}
