package com.cynovik.downloader.aidl;

/**
 * Base of client listeners. The service calls them directly, in the same process.
 */
public abstract class DownloadListenerStub implements DownloadListener {
}
