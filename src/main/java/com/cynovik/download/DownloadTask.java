/*
 * Plain holder for one queued request: URL, save path, id, post body and callback.
 */
package com.cynovik.download;

final class DownloadTask {
    String url;
    String savePath;
    String taskId;
    String postData;
    DownloadCallback callback;
}
