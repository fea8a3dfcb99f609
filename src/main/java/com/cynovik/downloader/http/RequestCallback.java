package com.cynovik.downloader.http;

/**
 * Response callback
 * 
 */
public interface RequestCallback {
}
