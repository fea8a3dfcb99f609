/*
 * Relays catalog download events to the activity's view and hands the finished zip path to a
 * CatalogUnzipTask that extracts it. A failed download opens the download-error dialog, which
 * offers exit or retry, and remove and pause events are ignored.
 */
package com.cynovik.smartguide.strollon.acitivity;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;

/**
 * カタログ更新通知
 *
 *
 */
final class CatalogListener implements DownloadCallback {

    private final StartGuideActivity activity;

    CatalogListener(StartGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        activity.showDialog(3);
    }

    @Override
    public final void onProgress(float offset) {
        activity.strollOnView.updateDownloadProgress(offset);
    }

    @Override
    public final void onStart(int totalSize) {
        AppLog.logInfo("StartGuideActivity", "CATALOG download started");
        activity.strollOnView.setDownloadTotal(totalSize);
    }

    @Override
    public final void onRemove() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onBaseInfo(int size) {
        AppLog.logInfo("StartGuideActivity", "CATALOG download get base info");
        activity.strollOnView.setDownloadTotal(size);
    }

    @Override
    public final void onFinish(String localZipPath) {
        // A new task is made for each finish, because an AsyncTask instance can be executed only
        // once.
        new CatalogUnzipTask(activity).execute(localZipPath);
    }
}
