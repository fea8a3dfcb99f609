package com.cynovik.downloader.worker;

import com.cynovik.downloader.http.NameValuePair;
import com.cynovik.downloader.http.NetworkFetcher;

import java.io.File;
import java.io.InputStream;

/**
 * One request of the service. A first request reads the size and, when the save path is a folder,
 * the file name (Content-Disposition) from the response headers; one DownloadThread then fetches
 * the whole body into saveDir/fileName. Events reach the manager's handler, so listeners run on
 * its thread.
 */
public final class DownloadTask implements Runnable, ThreadListener {
	private final DownloadManager manager;
	private final String id;
	private final String url;
	private final String postData;
	private final String saveDir;
	private String fileName;
	private int totalSize;
	private int downloadedSize;
	private int progressPercent = -1;
	/**
	 * 1 waiting, 2 running, 3 paused, as DownloadManager.getStatus reports it.
	 */
	volatile int status = 1;
	private DownloadThread thread;

	/**
	 * savePath ending in a separator is a folder; otherwise its last part is the file name.
	 */
	DownloadTask(DownloadManager manager, String id, String url, String postData, String savePath) {
		this.manager = manager;
		this.id = id;
		this.url = url;
		this.postData = postData;
		int index = savePath.lastIndexOf(File.separatorChar);
		this.saveDir = savePath.substring(0, index);
		this.fileName = savePath.substring(index + 1);
	}

	public final String getId() {
		return id;
	}

	public final String getTaskId() {
		return id;
	}

	public final int getTotalSize() {
		return totalSize;
	}

	public final synchronized int getDownloadedSize() {
		return downloadedSize;
	}

	public final String getSaveDir() {
		return saveDir;
	}

	public final String getFileName() {
		return fileName;
	}

	/**
	 * Counts received bytes and sends a progress event each time another whole percent arrives.
	 */
	public final synchronized void addDownloaded(int n) {
		downloadedSize += n;
		int percent = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
		if (percent != progressPercent) {
			progressPercent = percent;
			manager.handler.post(new Runnable() {
				@Override
				public void run() {
					manager.listener.onTaskProgress(DownloadTask.this);
				}
			});
		}
	}

	/**
	 * Block (Range) downloads report the offset each thread reached; this task fetches the body in
	 * one piece and counts it in addDownloaded, so nothing is kept.
	 */
	public final void updateProgress(int threadId, int offset) {
	}

	final void start() {
		status = 2;
		new Thread(this).start();
	}

	final void stop() {
		status = 3;
		if (thread != null)
			thread.cancel();
	}

	@Override
	public final void run() {
		NetworkFetcher fetcher = new NetworkFetcher();
		// "Connection: close" lets release drop the connection instead of reading the body.
		NameValuePair[] headers = new NameValuePair[] { new NameValuePair("Connection", "close") };
		InputStream body = fetcher.fetch(url, postData == null ? "GET" : "POST", headers,
				postData == null ? null : postData.getBytes());
		String length = fetcher.getHeader("Content-Length");
		String disposition = fetcher.getHeader("Content-Disposition");
		fetcher.release();
		if (status != 2)
			return;
		if (body == null) {
			onThreadError(1003);
			return;
		}
		totalSize = length == null ? 0 : Integer.parseInt(length.trim());
		int index = disposition == null ? -1 : disposition.indexOf("filename=");
		if (fileName.length() == 0)
			fileName = index == -1 ? id : new File(disposition.substring(index + 9).replace("\"", "").trim()).getName();
		File file = new File(saveDir, fileName);
		// The thread writes from offset 0 without truncating, so an older file is removed first.
		file.delete();
		file.getParentFile().mkdirs();
		manager.handler.obtainMessage(5, this).sendToTarget();
		thread = new DownloadThread(this, url, postData, file, -1, 0, 1, totalSize, this);
		thread.start();
	}

	@Override
	public final void onThreadFinished(DownloadThread thread) {
		manager.handler.obtainMessage(1, this).sendToTarget();
	}

	@Override
	public final void onThreadError(int reason) {
		manager.handler.obtainMessage(2, reason, 0, this).sendToTarget();
	}
}
