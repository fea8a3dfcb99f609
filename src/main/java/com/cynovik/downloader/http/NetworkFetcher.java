/*
 * Fetches an http URL and returns its response body as a stream, following redirects itself and
 * unwrapping gzip. fetch normalises the method and may take a base URL from a form body;
 * sendRequest then builds the request, adds default headers and cookies and makes a fresh client;
 * executeWithRetry runs it with growing timeouts; readResponseStream reads headers, stores cookies
 * and loops through redirects. Per-instance fields (status, lowercased headers, gzip flag, last
 * URL, entity, client) are rewritten by each request, so the getters describe the latest response.
 * Static fields hold network availability and the carrier proxy, refreshed by updateNetworkState,
 * which register runs at once.
 */
package com.cynovik.downloader.http;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cynovik.downloader.service.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * This class provides the logics to create and manage http requests.
 * 
 */
public final class NetworkFetcher {
	// whether the network is currently usable
	static boolean networkAvailable;
	public static int retries = 0;
	public static int failureCount = 0;
	/**
	 * Set by updateNetworkState from the matching carrier row and cleared on wifi; sendRequest
	 * reads both on every request, parsing the port and using 80 when it is null or empty.
	 */
	public static String proxyHost;
	public static String proxyPort;
	// error page is used for warming up
	private static String errorPageUrl = System.getProperty("smartguide.warmup.url", "http://wap.baidu.com/error.jsp");
	// warm up happens automatically on the first request.
	private static boolean warmedUp = true;
	/**
	 * Kept so unregister can remove the instance that register added.
	 */
	private static BroadcastReceiver receiver;

	/**
	 * Body of the last non-redirect response; fetch checks it before gzip wrapping, and release
	 * consumes it.
	 */
	private HttpEntity entity;
	/**
	 * Replaced on every sendRequest after the previous one's connection manager is shut down;
	 * CountingInputStream reaches it through this package-private field.
	 */
	HttpClient httpClient;
	private CountingInputStream bodyStream = null;
	private int statusCode = -1;
	private boolean gzipped;
	private String lastUrl;
	/**
	 * Lowercased header name to first value seen; cleared for each response handled, so it holds
	 * only the headers of the last response read.
	 */
	private Hashtable responseHeaders = new Hashtable();
	private boolean aborted = false;
	private long createdAt = System.currentTimeMillis();
	private byte[] buffer = null;

	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private static final Uri PREFERRED_APN2_URI = Uri
			.parse("content://telephony/carriers/preferapn2");
	private static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/current");
	/**
	 * Column 0 is the row id and columns 2 and 3 the proxy host and port; updateNetworkState
	 * matches carrier rows by column 0.
	 */
	private static final String[] APN_PROJECTION = { "_id", "apn", "proxy",
			"port" };

	/**
	 * Parses the response and performs the redirection if necessary.
	 * 
	 * return the response stream
	 */
	private InputStream readResponseStream(final RequestSpec spec,
			HttpResponse response, int readSoFar) {
		// Stays null when the status is an error, the redirect limit is reached, a redirected
		// request gets no response, or reading the entity content fails.
		InputStream bodyStream = null;

		int maxRedirects = 5;
		// Pre-increment with readSoFar 0 handles at most five responses: if all five redirect, the
		// sixth response is never read and null is returned.
		while (++readSoFar <= maxRedirects) {
			responseHeaders.clear();
			statusCode = response.getStatusLine().getStatusCode();
			// error status
			if (statusCode < HttpStatus.SC_OK
					|| statusCode >= HttpStatus.SC_BAD_REQUEST)
				break;
			// Reset for each response so a redirect's encoding does not apply to the final body.
			gzipped = false;

			// parses the response headers.
			HeaderIterator headerIt = response.headerIterator();
			String redirectionUrl = null;
			while (headerIt.hasNext()) {
				Header header = headerIt.nextHeader();

				String key = header.getName().toLowerCase();
				String value = header.getValue();
				// Repeated headers keep their first value here, but every Set-Cookie occurrence is
				// still passed to the cookie code below.
				if (responseHeaders.get(key) == null)
					responseHeaders.put(key, value);

				// A substring test, so both "gzip" and "x-gzip" set the flag; X_Enc is treated
				// like Content-Encoding.
				if (key.equalsIgnoreCase("Content-Encoding")
						|| key.equalsIgnoreCase("X_Enc")) {
					if (value.contains("gzip") || value.contains("x-gzip"))
						gzipped = true;
				} else if (key.equalsIgnoreCase("Location")) {
					// If several Location headers arrive, the last one is used.
					redirectionUrl = value;
				} else if (key.equalsIgnoreCase("Set-Cookie")
						|| key.equalsIgnoreCase("Set-Cookie2")
						|| key.equalsIgnoreCase("X_Sck")) {
					// split on commas, except those following a day name in an expiry date
					final String COOKIE_DATE_COMMA = ",";
					final String COOKIE_DATE_PREFIXS[] = new String[] { "SUN",
							"MON", "TUE", "WED", "THU", "FRI", "SAT" };
					StringBuilder sb = new StringBuilder();

					char[] chars = value.toCharArray();
					// Example: "a=1; expires=Wed, x, b=2" keeps the comma after "Wed" because the
					// three characters before it match a day name, stores "a=1; expires=Wed, x" at
					// the next comma, and stores "b=2" when the last character is reached.
					for (int i = 0; i < chars.length; ++i) {
						if (chars[i] == COOKIE_DATE_COMMA.charAt(0)
								|| i == chars.length - 1) {
							// Needs three characters before the comma; a comma at index 0 to 2
							// that is not the last character is dropped without ending the current
							// cookie.
							if (chars[i] == COOKIE_DATE_COMMA.charAt(0) && i >= 3) {
								String dateStr = String.valueOf(new char[] {
										chars[i - 3], chars[i - 2],
										chars[i - 1] });
								boolean existed = false;
								for (int ii = 0; ii < COOKIE_DATE_PREFIXS.length; ++ii) {
									if (dateStr
											.equalsIgnoreCase(COOKIE_DATE_PREFIXS[ii])) {
										existed = true;
										break;
									}
								}

								if (existed)
									sb.append(chars[i]);
								else {
									UrlUtil.storeCookie(spec, sb.toString()
											.trim());
									sb.setLength(0);
								}
							} else if (i == chars.length - 1) {
								sb.append(chars[i]);
								UrlUtil.storeCookie(spec, sb.toString().trim());
								sb.setLength(0);
							}
						} else {
							sb.append(chars[i]);
						}
					}
				}
			}

			// process redirection response
			if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES
					&& statusCode < HttpStatus.SC_BAD_REQUEST
					&& redirectionUrl != null) {
				// relative url
				if (!redirectionUrl.contains("://")) {
					// Taken from spec.url, which after an earlier redirect is already the
					// redirected URL.
					String host = UrlUtil.getHost(spec.url);
					int port = UrlUtil.getPort(spec.url);
					// relative to the host root
					if (redirectionUrl.startsWith("/")) {
						if (port == 80) {
							redirectionUrl = "http://" + host
									+ redirectionUrl;
						} else {
							redirectionUrl = "http://" + host + ":"
									+ Integer.toString(port)
									+ redirectionUrl;
						}
					} else {
						// relative to the last part
						String path = UrlUtil.getPath(spec.url);

						// Keeps the directory part. Example: path "/a/b.html" with Location
						// "c.html" gives "/a/c.html". An empty path stands for the root "/".
						int index = path.lastIndexOf('/');
						if (index >= 0) {
							path = path.substring(0, index + 1);
						} else {
							path = "/";
						}
						if (port == 80) {
							redirectionUrl = "http://" + host + path
									+ redirectionUrl;
						} else {
							redirectionUrl = "http://" + host + ":"
									+ Integer.toString(port) + path
									+ redirectionUrl;
						}
					}
				}

				// Backslashes become slashes, and getLastUrl now reports the redirect target.
				spec.url = redirectionUrl.replace('\\', '/');
				lastUrl = spec.url;
				// A POST answered by a redirect other than 307 or 308 is followed with a GET
				// without the body, so a form is not submitted twice.
				if (spec.method.equals("POST") && statusCode != HttpStatus.SC_TEMPORARY_REDIRECT
						&& statusCode != 308) {
					spec.method = "GET";
					spec.body = null;
				}
				// Goes through the full sendRequest path again: a new client replaces the current
				// one, and cookies stored from this response are sent with the next request.
				response = sendRequest(spec, null);
				if (response == null)
					break;
			} else {
				// A 3xx response without Location also ends up here, and its body is returned; a
				// response without a body (HEAD) gives an empty stream. If getContent throws, the
				// error is printed and null is returned.
				entity = response.getEntity();
				InputStream content = null;
				try {
					content = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bodyStream = content;
				break;
			}
		}
		return bodyStream;
	}

	/**
	 * Issue the http request.
	 * 
	 * return the constructed response
	 */
	private HttpResponse sendRequest(RequestSpec spec, RequestCallback callback) {
		// warmedUp is static and starts true, so only the first request of the process first
		// fetches errorPageUrl; the flag is cleared before the recursive call so the warm-up does
		// not repeat. Its response is discarded, and the client it created is shut down below.
		if (warmedUp) {
			warmedUp = false;
			RequestSpec warmupSpec = new RequestSpec();
			warmupSpec.url = errorPageUrl;
			sendRequest(warmupSpec, callback);
		}

		// Single-element arrays serve as out-parameters filled in by UrlUtil.parseUrl.
		boolean[] enableCookies = new boolean[1];
		String[] would_be_url = new String[1];
		boolean[] supportCookies = new boolean[1];
		UrlUtil.parseUrl(spec, would_be_url, enableCookies, supportCookies);

		// gmail urls are rewritten to the mail.google.com/mail/h path
		String gmailPrefix = null;
		// The prefix test uses the URL from parseUrl, but the rewrite below edits spec.url, and
		// happens only when cookies are supported and a cookie already exists for the host's
		// convert path.
		if (would_be_url[0].startsWith("http://mail.google.com")) {
			gmailPrefix = "mail.google.com%2F";
		} else if (would_be_url[0].startsWith("http://www.gmail.com")) {
			gmailPrefix = "www.gmail.com%2F";
		} else if (would_be_url[0].startsWith("http://m.gmail.com")) {
			gmailPrefix = "m.gmail.com%2F";
		} else if (would_be_url[0].startsWith("http://gmail.google.com")) {
			gmailPrefix = "gmail.google.com%2F";
		}
		if (gmailPrefix != null && supportCookies[0]) {
			String host = UrlUtil.getHost(spec.url);
			// This spec is only used to look up stored cookies; nothing is sent for it.
			RequestSpec getCookieSpec = new RequestSpec();
			getCookieSpec.url = "http://" + host
					+ "/cgi-bin/convert.cgi?url=https%3a%2f%2fmail.google.com%2fmail%2fh";
			if (UrlUtil.getCookies(getCookieSpec) != null) {
				spec.url = spec.url.replace(gmailPrefix,
						"mail.google.com%2fmail%2fh");
			}
		}

		// Recorded before query parameters are appended.
		lastUrl = spec.url;
		if (spec.method.equals("GET")) {
			// encode parameters.
			StringBuilder sb = new StringBuilder();
			// Encoding errors are swallowed; whatever was appended before the failure is still
			// used.
			try {
				if (spec.params != null && spec.params.length > 0) {
					for (int i = 0; i < spec.params.length; ++i) {
						if (spec.params[i] == null)
							continue;

						sb.append(URLEncoder.encode(spec.params[i].getName(),
								"utf-8"));
						sb.append("=");
						sb.append(URLEncoder.encode(spec.params[i].getValue(),
								"utf-8"));

						if (i + 1 < spec.params.length
								&& spec.params[i + 1] != null)
							sb.append("&");
					}
				}
			} catch (Exception e) {
			}

			// append parameters to the url string.
			StringBuilder builder = new StringBuilder(spec.url);
			if (sb.length() > 0) {
				if (!spec.url.contains("?"))
					builder.append("?");
				else
					builder.append("&");
				spec.url = builder.append(sb.toString()).toString();
			}
		}

		// create a http request.
		HttpRequestBase request = null;
		if (spec.method.equals("GET")) {
			// If HttpGet rejects the URL, the characters a URL may not hold are percent-encoded and
			// it is tried once more. A second failure is thrown to the caller.
			try {
				request = new HttpGet(spec.url);
			} catch (Exception e) {
				spec.url = Uri.encode(spec.url, ":/?#[]@!$&'()*+,;=%");
				request = new HttpGet(spec.url);
			}
		} else if (spec.method.equals("POST")) {
			request = new HttpPost(spec.url);
		} else if (spec.method.equals("HEAD")) {
			request = new HttpHead(spec.url);
		}

		// append more headers
		boolean isEncodingSet = false;
		boolean isUAgentSet = false;
		boolean isAcceptSet = false;
		boolean isLanguageSet = false;
		boolean isConnectionSet = false;
		boolean isContentTypeSet = false;
		// Caller headers are added in order, and a matching name, compared case-insensitively,
		// suppresses the default below; Content-Type counts only for POST.
		if (spec.headers != null) {
			for (int i = 0; i < spec.headers.length; ++i) {
				String name = spec.headers[i].getName();
				if (name.equalsIgnoreCase("Accept-Encoding"))
					isEncodingSet = true;
				else if (name.equalsIgnoreCase("User-Agent"))
					isUAgentSet = true;
				else if (name.equalsIgnoreCase("Accept"))
					isAcceptSet = true;
				else if (name.equalsIgnoreCase("Accept-Language"))
					isLanguageSet = true;
				else if (name.equalsIgnoreCase("Connection"))
					isConnectionSet = true;

				if (spec.method.equalsIgnoreCase("POST")
						&& name.equalsIgnoreCase("Content-Type"))
					isContentTypeSet = true;

				request.addHeader(spec.headers[i].getName(),
						spec.headers[i].getValue());
			}
		}

		// Advertising gzip is what lets readResponseStream set the flag and fetch wrap the body in
		// a GZIPInputStream.
		if (!isEncodingSet)
			request.addHeader("Accept-Encoding", "deflate, gzip");
		if (!isUAgentSet) {
			request.addHeader("User-Agent", "Cynovik/Android-Downloader");
		}
		if (!isAcceptSet) {
			request.addHeader(
					"Accept",
					"application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, "
							+ "text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, "
							+ "image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
		}
		if (!isLanguageSet) {
			request.addHeader("Accept-Language", "zh-cn,en-us,en;q=0.5");
		}
		if (spec.method.equalsIgnoreCase("POST")) {
			if (!isContentTypeSet) {
				request.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}
			// A POST always created an HttpPost above, so this cast matches.
			if (spec.body != null) {
				((HttpPost) request).setEntity(new ByteArrayEntity(spec.body));
			}
		}
		if (!isConnectionSet) {
			request.addHeader("Connection", "Keep-Alive");
		}

		// Read after redirects and warm-up, so cookies stored from earlier responses are included.
		String cookies = UrlUtil.getCookies(spec);
		if (cookies != null && cookies.length() > 0) {
			request.addHeader("Cookie", cookies);
		}

		// close possible pending connections.
		if (httpClient != null) {
			// This also cuts off any body stream still open from an earlier response on this
			// fetcher.
			httpClient.getConnectionManager().shutdown();
		}

		// create a new http client per http request.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// With expect-continue off, a POST body is sent at once instead of waiting for a 100
		// response.
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		int HTTP_CONNECTION_TIMEOUT = 20000;
		int HTTP_SO_TIMEOUT = 20000;
		HttpConnectionParams.setConnectionTimeout(params,
				HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIMEOUT);
		// The client does not follow redirects; readResponseStream does, so it can store cookies
		// and turn POSTs into GETs.
		HttpClientParams.setRedirecting(params, false);

		// Set socket buffer size
		HttpConnectionParams.setSocketBufferSize(params, 2048);

		// Turns off Nagle's Algorithm
		HttpConnectionParams.setTcpNoDelay(params, true);
		// Stale checking is off: a connection is not probed before reuse.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		DefaultHttpClient dhc = new DefaultHttpClient(conMgr, params);

		// route through the apn proxy if one is set.
		if (proxyHost != null && proxyHost.length() > 0) {
			// A non-numeric port makes Integer.parseInt throw NumberFormatException out of
			// sendRequest.
			final HttpHost proxy = new HttpHost(proxyHost, (proxyPort != null
					&& proxyPort.length() > 0 ? Integer.parseInt(proxyPort)
					: 80));
			dhc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			// Explicitly cleared so a wifi network with no proxy connects directly.
			dhc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}
		httpClient = dhc;

		return executeWithRetry(spec, request, 0, 0);
	}

	/**
	 * Issue the http request, and retry during the failure.
	 * 
	 * return the constructed response
	 */
	private HttpResponse executeWithRetry(RequestSpec spec,
			HttpRequestBase request, int connRetry, int ioRetry) {
		HttpResponse response = null;
		// Base step for the timeout growth below, in milliseconds.
		int connectionTimeoutDuration = 20000;
		while (true) {
			try {
				// Both branches execute the same way; any other method leaves response null, and
				// the loop ends at the final break.
				if (spec.method.equalsIgnoreCase("GET")) {
					response = httpClient.execute(request);
				} else if (spec.method.equalsIgnoreCase("POST")
						|| spec.method.equalsIgnoreCase("HEAD")) {
					response = httpClient.execute(request);
				}
			} catch (ClientProtocolException e) {
				// Protocol errors are not retried.
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				// Up to five retries on I/O errors, each raising both timeouts to 20000 * retry +
				// 20000 ms: retry 1 gives 40000 ms and retry 5 gives 120000 ms. The two counters
				// are separate, so one call can execute the request up to nine times.
				if (++connRetry <= 5) {
					HttpParams httpParams = httpClient.getParams();

					String info = "HttpConn error thread: "
							+ Thread.currentThread().getId()
							+ " retry: "
							+ connRetry
							+ " conn timeout: "
							+ httpParams.getIntParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT, 0)
							+ " socket timeout: "
							+ httpParams.getIntParameter(
									CoreConnectionPNames.SO_TIMEOUT, 0);

					DownloadService.log();
					// grow the timeouts with each retry
					httpParams.setIntParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							connectionTimeoutDuration * connRetry + 20000);
					httpParams.setIntParameter(
							CoreConnectionPNames.SO_TIMEOUT,
							connectionTimeoutDuration * connRetry + 20000);
					continue;
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				// Other exceptions are retried up to three times without changing the timeouts.
				if (++ioRetry <= 3) {
					continue;
				}
				break;
			}
			break;
		}
		// Null when every attempt failed or the method was not executed.
		return response;
	}

	/**
	 * Tells if the service has network connection, and updates current proxy.
	 * 
	 */
	public static boolean updateNetworkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// No active network or not connected: marked unavailable and the proxy values are left as
		// they were.
		if (info == null || !info.isConnected()) {
			DownloadService.log();
			networkAvailable = false;
			return false;
		}

		// the network is wifi network.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			DownloadService.log();
			proxyHost = null;
			proxyPort = null;
			networkAvailable = true;
			return true;
		}

		ContentResolver resolver = context.getContentResolver();

		// get the prefer apn for the mobile network.
		Cursor c = resolver.query(PREFERRED_APN_URI, APN_PROJECTION, null,
				null, null);
		String apn = null;
		if (c != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so apn stays null; only
			// column 0 of the first row is read.
			c.moveToFirst();
			if (!c.isAfterLast())
				apn = c.getString(0);
			c.close();
		}

		// get the prefer apn2 for the mobile network.
		String apn2 = null;
		c = resolver.query(PREFERRED_APN2_URI, APN_PROJECTION, null, null, null);
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast())
				apn2 = c.getString(0);
			c.close();
		}

		// A mobile network with neither preferred row counts as unavailable.
		if (apn == null && apn2 == null) {
			DownloadService.log();
			networkAvailable = false;
			return false;
		}

		// get the current apn for the mobile network
		c = resolver.query(CURRENT_APN_URI, APN_PROJECTION, null, null, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String curApn = c.getString(0);
				if (curApn != null
						&& (curApn.equalsIgnoreCase(apn) || curApn
								.equalsIgnoreCase(apn2))) {
					// get the proxy/port used by the prefer apn as we could
					// find
					proxyHost = c.getString(2);
					proxyPort = c.getString(3);
					break;
				}
				c.moveToNext();
			}
			c.close();
		}

		String info0 = "networkAvailable:" + networkAvailable + " host:"
				+ proxyHost + " prot:" + proxyPort;
		DownloadService.log();
		// Marked available even when no carrier row matched.
		networkAvailable = true;
		return true;
	}

	/**
	 * Until this runs, networkAvailable is false, so fetch waits about three seconds and returns
	 * null.
	 */
	public static void register(Context context) {
		receiver = new ConnectivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, intentFilter);
		// update the current network connection state right away.
		updateNetworkState(context);
	}

	public static void unregister(Context context) {
		if (receiver != null)
			context.unregisterReceiver(receiver);
	}

	/**
	 * Issue http request to fetch the requested url.
	 * 
	 * return the requested input stream.
	 */
	public final InputStream fetch(final String url, final String method,
			final NameValuePair[] headers, final byte[] body) {
		InputStream resultStream = null;
		if (url != null && url.startsWith("http://")) {
			// try to wait for a while, the connection might be back later.
			for (int i = 0; !networkAvailable && i < 3; ++i) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// too many retry, quit early.
			if (!networkAvailable)
				return resultStream;

			RequestSpec spec = new RequestSpec();
			// Matched without regard to case; an empty, null or unknown method becomes GET.
			if (method == null || "".equals(method))
				spec.method = "GET";
			else if (method.equalsIgnoreCase("HEAD"))
				spec.method = "HEAD";
			else if (method.equalsIgnoreCase("POST"))
				spec.method = "POST";
			else
				spec.method = "GET";
			spec.url = url;
			spec.params = null;
			spec.body = body;
			spec.headers = headers;

			// a form body starting with "url=http" carries the base url up to
			// the first '&'
			if (hasNewURL(spec, body)) {
				StringBuilder sb = new StringBuilder();
				int i = 17;
				if (body[8] == 's')
					++i;
				for (; i < body.length; ++i) {
					if (body[i] == '&')
						break;
					if (i >= 1024)
						break;
					sb.append((char) body[i]);
				}
				spec.baseUrl = "http://" + sb.toString();
			}

			HttpResponse httpresp = sendRequest(spec, null);
			if (httpresp != null) {
				// Passing 0 allows up to five redirects.
				InputStream stream = readResponseStream(spec, httpresp, 0);
				if (stream != null) {
					try {
						// The GZIPInputStream constructor reads the gzip header; if that throws,
						// the error is printed and null is returned.
						if (isGzipped() && entity != null)
							stream = new GZIPInputStream(stream);
						resultStream = stream;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return resultStream;
	}

	/**
	 * True only for a POST to a URL containing submit.cgi or jsevent.cgi whose body is longer than
	 * 19 bytes and starts with "url=http"; the length test lets fetch read body[8] and start
	 * copying at index 17 or 18.
	 */
	private static final boolean hasNewURL(final RequestSpec spec,
			final byte[] body) {
		if ((spec.url.contains("submit.cgi") || spec.url
				.contains("jsevent.cgi"))
				&& spec.method.equalsIgnoreCase("POST") && body.length > 19) {
			if (body[0] == 'u' && body[1] == 'r' && body[2] == 'l'
					&& body[3] == '=' && body[4] == 'h' && body[5] == 't'
					&& body[6] == 't' && body[7] == 'p')
				return true;
		}
		return false;
	}

	public final String getLastUrl() {
		return lastUrl;
	}

	public final String getHeader(final String header) {
		// Keys were stored lowercased, so the lookup ignores case; the value is the first one sent
		// for that name.
		Object value = responseHeaders.get(header.toLowerCase());
		if (value != null)
			return value.toString();
		else
			return null;
	}

	public final int getStatusCode() {
		// -1 before any response; when the redirect limit is reached it holds the last 3xx code.
		return statusCode;
	}

	public final boolean isGzipped() {
		return gzipped;
	}

	/**
	 * Drains the remaining entity and shuts the client down, so a stream returned by fetch cannot
	 * be read afterwards; every exception here is ignored.
	 */
	public final void release() {
		try {
			if (entity != null) {
				entity.consumeContent();
				entity = null;
			}

			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			System.gc();
		} catch (Exception e) {
		}
	}

}
