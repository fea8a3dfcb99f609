/*
 * Holds one immutable name and value, used for request headers and query parameters; the name must
 * be non-empty, the value is unchecked.
 */
package com.cynovik.downloader.http;

/**
 * HTTP parameter
 * 
 */
public final class NameValuePair {
	private final String name;
	private final String value;

	public NameValuePair(final String name, final String value) {
		if (name == null || "".equals(name))
			throw new IllegalArgumentException("Invalid key");
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return value;
	}
}
