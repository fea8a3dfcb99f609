package com.cynovik.downloader.worker;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service's task table. Create it on the thread whose looper should run the listener (the
 * service's main thread); all methods are called there. At most MAX_RUNNING tasks download at
 * once, the others wait in the order they came.
 */
public final class DownloadManager {
	private static final int MAX_RUNNING = 3;

	final TaskListener listener;
	final MessageHandler handler = new MessageHandler(this);
	/**
	 * Tasks waiting, running or paused, by id.
	 */
	final Map<String, DownloadTask> pendingTasks = new LinkedHashMap<String, DownloadTask>();
	final Map<String, DownloadTask> finishedTasks = new HashMap<String, DownloadTask>();

	public DownloadManager(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a task and starts it when a slot is free. A task already pending under the id keeps
	 * running and true is returned.
	 */
	public final boolean startDownload(String taskId, String url, String postData, String savePath) {
		if (!pendingTasks.containsKey(taskId)) {
			finishedTasks.remove(taskId);
			DownloadTask task = new DownloadTask(this, taskId, url, postData, savePath);
			pendingTasks.put(taskId, task);
			listener.onTaskAdded(task);
			scheduleNext();
		}
		return true;
	}

	/**
	 * Stops a waiting or running task and reports it removed. A paused task (its pause was
	 * reported) or a finished one is only forgotten, as the client does before starting it again.
	 */
	public final void remove(String taskId) {
		finishedTasks.remove(taskId);
		DownloadTask task = pendingTasks.remove(taskId);
		if (task != null) {
			if (task.status != 3)
				handler.obtainMessage(6, task).sendToTarget();
			task.stop();
		}
		scheduleNext();
	}

	/**
	 * 0 unknown, 1 waiting, 2 running, 3 paused, 4 finished.
	 */
	public final int getStatus(String taskId) {
		DownloadTask task = pendingTasks.get(taskId);
		if (task != null)
			return task.status;
		return finishedTasks.containsKey(taskId) ? 4 : 0;
	}

	public final String[] getAllTasks() {
		return pendingTasks.keySet().toArray(new String[0]);
	}

	/**
	 * Stops every running task; each reports a pause and waits until the client starts it again.
	 */
	public final void pauseAll() {
		for (DownloadTask task : pendingTasks.values()) {
			if (task.status == 2) {
				task.stop();
				listener.onTaskStopped(task);
			}
		}
	}

	final void scheduleNext() {
		int running = 0;
		for (DownloadTask task : pendingTasks.values()) {
			if (task.status == 2)
				running++;
		}
		for (DownloadTask task : pendingTasks.values()) {
			if (running >= MAX_RUNNING)
				break;
			if (task.status == 1) {
				task.start();
				running++;
			}
		}
	}

	/**
	 * Ignored for a task that was removed or replaced meanwhile.
	 */
	final void handleError(DownloadTask task, int error) {
		if (pendingTasks.get(task.getId()) != task)
			return;
		pendingTasks.remove(task.getId());
		listener.onTaskError(task, error);
	}

	final void handleFinished(DownloadTask task) {
		listener.onTaskFinished(task);
	}

	final void handleResumed(DownloadTask task) {
		listener.onTaskResumed(task);
	}

	final void handleRemoved(DownloadTask task) {
		listener.onTaskRemoved(task);
	}

	final void handleDeleted(DownloadTask task) {
		listener.onTaskDeleted(task);
	}
}
