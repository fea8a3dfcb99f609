/*
 * Events a download task reports to the client, each naming the task by its client-chosen id.
 * Every method declares RemoteException so the binder-style listener can be used as is.
 */
package com.cynovik.downloader.aidl;

import android.os.RemoteException;

/**
 * Task events the service sends to its client. progress is a fraction from 0 to 1.
 */
public interface DownloadListener {
    void onAdd(String taskId) throws RemoteException;

    /**
     * DownloadTask sends 1003 when its request returned no body.
     */
    void onError(String taskId, int errorCode) throws RemoteException;

    void onFinish(String taskId, String path) throws RemoteException;

    void onPause(String taskId, float progress) throws RemoteException;

    void onProgress(String taskId, float progress) throws RemoteException;

    void onReadd(String taskId, float progress) throws RemoteException;

    void onRemove(String taskId) throws RemoteException;

    void onStart(String taskId, String filepath, int filesize) throws RemoteException;

    void onBaseInfo(String taskId, String filepath, int filesize) throws RemoteException;
}
