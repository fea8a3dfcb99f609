/*
 * WaypointsTask calls onResult with whether the pins file was saved.
 */
package com.cynovik.smartguide.strollon.download;

/**
 * 信息点対应下载回调
 *
 */
public interface WaypointsCallback {
    public void onResult(boolean success);
}
