/*
 * Downloads one byte range of a URL, or the whole body when blockSize is -1, into a shared file
 * through RandomAccessFile. It runs as its own thread, adds each written chunk to the task's count
 * and reports completion or an error code to the ThreadListener. Failed attempts sleep for a
 * growing time and then try again, up to a fixed limit. The range path resumes from startPos and
 * moves it forward as bytes land, so a retry asks only for bytes not yet written. cancel() raises
 * a volatile flag that the read loops check after each buffer.
 */
package com.cynovik.downloader.worker;

import com.cynovik.downloader.http.NameValuePair;
import com.cynovik.downloader.http.NetworkFetcher;
import com.cynovik.downloader.service.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class DownloadThread extends Thread {
	
	private DownloadTask task;
	private String url;
	private String postData;//for post url, set post data, if set as null, means get method
	private RandomAccessFile file;
	private int blockSize;
	private int startPos;
	private int totalSize;
	private int threadId = -1;
	private int downloaded;
	private boolean finished = false; 
	private volatile boolean cancelled = false;
	private ThreadListener listener = null;
	private int rangeSize = -1;
	
    public DownloadThread(DownloadTask task, String url, String postData, File mFile, int blockSize, int startPos, int threadId, int totalSize, ThreadListener listener) {
    	this.task 		= task;
    	this.url 		= url;
    	this.postData 	= postData;
        this.blockSize 	= blockSize;
        this.startPos 	= startPos;
        this.threadId	= threadId;
        // Bytes of this block already on disk from an earlier run: blockSize 1000, threadId 2,
        // startPos 1300 gives 300.
        this.downloaded = startPos - (threadId - 1) * blockSize;
        this.listener	= listener;
        this.totalSize  = totalSize;
        // A blockSize of -1 selects the single-request path in run(), where no range is computed.
        if (blockSize != -1) {
			// Only the last block is cut short: totalSize 2500, blockSize 1000, threadId 3 gives
			// 500, counted from the block start as downloaded is, whatever startPos a resume gives.
			if (blockSize * threadId > totalSize) {
				this.rangeSize = totalSize - (threadId - 1) * blockSize;
			} else {
				this.rangeSize = blockSize;
			}
			String blkMsgStr="<<<<<<<<block = " + blockSize + ",,,startPos=" + startPos + ",,,threadDownloadSize=" + rangeSize  + ",,,threadId=" + threadId + ",,,totalSize=" + totalSize;
			DownloadService.log();
		}
        
        // The check runs before the file is opened, so the error report below always has a
        // listener.
        if (listener == null) {
        	throw new NullPointerException("listener should never be null in download thread");
        }
        
        try {
            // Mode "rw" creates the file if it is absent; on failure file stays null, error 1000
            // is reported and construction still completes.
            file = new RandomAccessFile(mFile, "rw");
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
			listener.onThreadError(1000);
        }
        String msg = "new DownloadThread threadId: " + threadId + " thread id: " + this.getId();
        DownloadService.log();
    }
    
    /**
     * The sleep grows linearly: attempt 1 waits 2 s and attempt 3 waits 6 s. An interrupt only
     * cuts the sleep short and is printed.
     */
    private static void backoff(int attempts)
    {
    	try {
			Thread.sleep(attempts * 2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	String msg = "download thread " + Thread.currentThread().getId() + " retrying: " + attempts ;
        DownloadService.log();
    }
    
    /**
     * Only sets the flag; an open connection is not closed, so the thread stops after its current
     * read returns.
     */
    public final void cancel() {
    	cancelled = true;
    }
    
    public final int getThreadId() {
    	return this.threadId;
    }
    
    public final boolean isFinished() {
    	return this.finished;
    }

    @Override
    public final void run() {
    	//single request download
    	if (blockSize == -1) { 
    		// Counts 0 through 5, so the body is requested at most six times.
    		int retryCount = 0;   		
        	while (retryCount <= 5) {
        		NetworkFetcher nf = new NetworkFetcher();
        		try {
        			NameValuePair[] headers = new NameValuePair[] {
        				new NameValuePair("Connection", "Keep-Alive"),
        				new NameValuePair("User-Agent", "ExampleApp/Android-Downloader"),
        			};
        			InputStream input = nf.fetch(	url, 
									   				postData == null ? "GET" : "POST", 
									   				headers, 
									   				postData == null ? null : postData.getBytes()
									   			);
        			if (input != null) {
        				int n = 0;
                		byte[] buffer = new byte[1024];
                		// Each attempt rewrites the file from offset 0, which is why the count is
                		// reset after a failure.
                		file.seek(0);
                        while (((n = input.read(buffer, 0, buffer.length)) != -1)) {
                            // The flag is checked after the read, so a chunk read after cancel is
                            // dropped rather than written.
                            if (cancelled)
                            	break;
                            file.write(buffer, 0, n);
                            downloaded += n;
                            task.addDownloaded(n);
                        }
        				file.close();
                        input.close();
                        // n is -1 only when the stream ended; a cancelled download returns here
                        // without reporting either finish or error.
                        if (n == -1) {
                        	String msg = "full download finish threadId: " + threadId + " thread id: " + this.getId();
                            DownloadService.log();
                            finished = true;
                        	listener.onThreadFinished(this);
                        }
                        return;
        			}
        		} catch (Exception e) {
					e.printStackTrace();
				} finally {
					nf.release();
				}
        		
        		task.addDownloaded(-downloaded);//the retry counts the body again from the start
        		downloaded = 0;//reset downloaded, re-start download          		
        		
        		retryCount++;
        		backoff(retryCount);
        	}
        	downloaded = -1;//don't re-request
        	// All six attempts failed or returned no stream.
        	listener.onThreadError(1003);
    	} else { //supports resume download
    		// A block already complete from a resumed run is skipped; no callback is made for it.
    		if (downloaded < blockSize)
    			downloadWithRetry(0);
    	}
    	// Retries write on the open file, so it is closed only once the thread ends, however it ends.
    	try {
    		if (file != null)
    			file.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Each retry is a nested call with the raised count, so the stack grows by one frame per
     * retry. Reaching 6 ends the chain with error 1004.
     */
    private void downloadWithRetry(int retryCount) {
    	if (retryCount > 5) {
    		downloaded = -1;//don't re-request
        	listener.onThreadError(1004);
    	} else {
    		
    		NetworkFetcher nf = new NetworkFetcher();
    		try {
    			int n = 0;
            	int buffSize = 1024;
        		byte[] buffer;
        		try {
        			// Leaving this block with break request jumps straight to the completeness
        			// check below.
        			request: {
            		InputStream input  = null;
                    
                    // Last byte of this block, clamped to the file: blockSize 1000, threadId 3,
                    // totalSize 2500 gives 2999, cut to 2499.
                    int endPos =  threadId * blockSize - 1;
					if(endPos > totalSize - 1) endPos = totalSize -1; 
                    String startMsg="startPos=" + startPos + ",,,endPos=" + endPos + ",,,totalSize=" + totalSize;
                    DownloadService.log();
                    // startPos past endPos means the range is already written, so no request is
                    // made.
                    if (startPos <= endPos) {
                    	NameValuePair[] headers = new NameValuePair[] {
                			new NameValuePair("Range", "bytes=" + startPos + "-" + endPos),
                			new NameValuePair("Connection", "Keep-Alive"),
                		};
                    	input = nf.fetch(url, postData == null ? "GET" : "POST", headers, postData == null ? null : postData.getBytes());
                    } else {
                    	break request;
                    }
                    
                    // A missing stream after cancel falls through to the check; otherwise the
                    // whole request is retried.
                    if (input == null) {
                    	if (cancelled) {
                    		break request;
                    	} else {
                    		DownloadService.log();
    						retryCount++;
    						nf.release();
    						backoff(retryCount);
    						downloadWithRetry(retryCount);
    						return;
                    	}
                    }
                    
                    // A block smaller than 1024 bytes needs a buffer no bigger than the block.
                    if (blockSize <= buffSize) {
                    	buffSize = blockSize;
                    }
                    buffer = new byte[buffSize];
                    
                    file.seek(startPos);
                    // Stops at a full block, end of stream or cancel. In the last block the stream
                    // ends before downloaded can reach blockSize.
                    while (downloaded < blockSize && ((n = input.read(buffer, 0, buffSize)) != -1 && !cancelled)) {
                        file.write(buffer, 0, n);
                        downloaded += n;
                        // Moving startPos forward lets a retry send a Range that starts at the
                        // first byte not yet written.
                        startPos += n;
                        task.addDownloaded(n);
                        //reset buffer size according to remaining block size
                        //if remaining block size cannot match buffer size, we should reset buffer size as remaining size   
                        int remainingSize = blockSize - downloaded;
                        // Example: blockSize 3000 and buffSize 1024; after 2048 bytes, 952 remain,
                        // so the next read asks for 952.
                        if (remainingSize < buffSize) {
                        	buffSize = remainingSize;
                        }
                        // Any progress restores the full retry budget.
                        retryCount = 0;
                    }
                    input.close();
        			}
        		
        			/**
					 * double check that the whole range arrived before the thread is reported as finished
					 */
					String lengthMsg="downLength=" + downloaded + ",,threadDownloadSize=" + rangeSize;
					DownloadService.log();
					
					// The second argument is the absolute file position reached: threadId 2,
					// blockSize 1000, downloaded 300 gives 1300.
					task.updateProgress(threadId, (threadId-1)*blockSize + downloaded);
					// A short range is fetched again unless cancelled. A cancelled short range
					// returns with no callback, and a rangeSize of 0 counts as done.
					if(downloaded != rangeSize && rangeSize != 0) {
						if (!cancelled) {
							DownloadService.log();
							retryCount++;
							nf.release();
							backoff(retryCount);
							downloadWithRetry(retryCount);
							return;
						}
					} else {
						String msg = "range download finish threadId: " + threadId + " thread id: " + this.getId();
						DownloadService.log();
						finished = true;
						listener.onThreadFinished(this);
						return;
					}
        		} catch (Exception e) {
        	 		if (!cancelled) {
        	 			String retryMsg = "download thread has exception, will retry:" + e.getMessage();
        				DownloadService.log();
						retryCount++;
						backoff(retryCount);
						downloadWithRetry(retryCount);
					}
        		}
        	 		
        	} finally {
				// Releases this level's fetcher once any nested retry has returned.
				nf.release();
			}
        	
    	}
    }
}
