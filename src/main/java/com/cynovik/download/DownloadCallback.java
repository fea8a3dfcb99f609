/*
 * Interface through which one download reports its size, start, progress, pause, finish, error and
 * removal.
 */
package com.cynovik.download;

public interface DownloadCallback {
    void onBaseInfo(int fileSize);

    void onError();

    void onFinish(String filepath);

    void onPause();

    void onProgress(float progress);

    void onRemove();

    void onStart(int fileSize);
}
