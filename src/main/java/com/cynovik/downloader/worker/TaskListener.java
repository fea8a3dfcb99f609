/*
 * Callbacks for each lifecycle event of a download task: added, waiting, resumed, progress, error
 * with an int code, stopped, removed, deleted and finished.
 */
package com.cynovik.downloader.worker;

public interface TaskListener {
	public void onTaskAdded(DownloadTask task);
	public void onTaskResumed(DownloadTask task);
	public void onTaskProgress(DownloadTask task);
	public void onTaskError(DownloadTask task, int error);
	public void onTaskRemoved(DownloadTask task);
	public void onTaskStopped(DownloadTask task);
	public void onTaskFinished(DownloadTask task);
	public void onTaskDeleted(DownloadTask task);
	public void onTaskWaiting(DownloadTask task);
}
