package com.cynovik.downloader.aidl;

import android.os.Binder;
import android.os.IBinder;

/**
 * Binder side of Downloader. The service runs in the client's process, so the binder handed to
 * onServiceConnected is the Downloader itself.
 */
public abstract class DownloaderStub extends Binder implements Downloader {

    public static Downloader asInterface(IBinder binder) {
        return (Downloader) binder;
    }
}
