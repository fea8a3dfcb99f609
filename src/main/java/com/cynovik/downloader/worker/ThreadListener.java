/*
 * Receives a download thread's finish, or its failure as an int code.
 */
package com.cynovik.downloader.worker;

public interface ThreadListener {
	
	public void onThreadFinished(DownloadThread thread);
	public void onThreadError(int reason);
	
}
