package com.cynovik.downloader.http;

/**
 * User request spec
 * 
 */
public final class RequestSpec {
	public String url = "";
	/**
	 * Stays empty unless fetch finds a "url=http" form body.
	 */
	public String baseUrl = "";
	public String method = "GET";
	public NameValuePair[] params = null;
	public NameValuePair[] headers = null;
	public RequestCallback callback = null;
	public int status = -1;
	// optional data that will be passed to server
	public byte[] body = null;
}
