package com.cynovik.downloader.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL parts and the cookies kept per host for NetworkFetcher. A URL that cannot be parsed has an
 * empty host and path and port 80.
 */
final class UrlUtil {
	// host -> (cookie name -> "name=value")
	private static final Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();

	private static URL parse(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	static String getHost(String url) {
		URL u = parse(url);
		return u == null ? "" : u.getHost();
	}

	static int getPort(String url) {
		URL u = parse(url);
		return u == null || u.getPort() == -1 ? 80 : u.getPort();
	}

	static String getPath(String url) {
		URL u = parse(url);
		return u == null ? "" : u.getPath();
	}

	/**
	 * Keeps the "name=value" part of a Set-Cookie value for the host of spec.url; attributes such
	 * as path and expires are dropped.
	 */
	static synchronized void storeCookie(RequestSpec spec, String cookie) {
		String pair = cookie.split(";", 2)[0].trim();
		int eq = pair.indexOf('=');
		if (eq <= 0)
			return;
		String host = getHost(spec.url);
		Map<String, String> hostCookies = cookies.get(host);
		if (hostCookies == null) {
			hostCookies = new LinkedHashMap<String, String>();
			cookies.put(host, hostCookies);
		}
		hostCookies.put(pair.substring(0, eq), pair);
	}

	/**
	 * The Cookie header value for the host of spec.url, or null when none is stored.
	 */
	static synchronized String getCookies(RequestSpec spec) {
		Map<String, String> hostCookies = cookies.get(getHost(spec.url));
		if (hostCookies == null || hostCookies.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (String pair : hostCookies.values()) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(pair);
		}
		return sb.toString();
	}

	/**
	 * Fills wouldBeUrl[0] with the URL to request, enableCookies[0] with true (cookies are always
	 * sent) and supportCookies[0] with whether cookies are stored for its host.
	 */
	static void parseUrl(RequestSpec spec, String[] wouldBeUrl, boolean[] enableCookies, boolean[] supportCookies) {
		wouldBeUrl[0] = spec.url;
		enableCookies[0] = true;
		supportCookies[0] = getCookies(spec) != null;
	}
}
