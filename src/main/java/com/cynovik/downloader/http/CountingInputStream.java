/*
 * Wraps a source stream, counting the bytes that pass through the read methods and writing the
 * same bytes to an optional copy stream, while mark, reset, skip and available go straight to the
 * source. Closing it also shuts down the owning fetcher's HTTP connection manager.
 */
package com.cynovik.downloader.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to count bytes read from stream.
 * 
 */
final class CountingInputStream extends InputStream {
	private InputStream source;
	private OutputStream copy;
	/**
	 * Counts only bytes returned by read calls; bytes passed over by skip are neither counted nor
	 * copied.
	 */
	private int bytesRead;
	NetworkFetcher owner;

	CountingInputStream(final InputStream source, final OutputStream copy,
			final NetworkFetcher owner) {
		this.source = source;
		this.copy = copy;
		this.owner = owner;
	}

	@Override
	public final int available() throws IOException {
		return source.available();
	}

	@Override
	public final void close() throws IOException {
		source.close();
		// The owner's client field is package-private so this stream can release the connection
		// the body came from.
		if (owner.httpClient != null)
			owner.httpClient.getConnectionManager()
					.shutdown();
	}

	@Override
	public final synchronized void mark(int r) {
		source.mark(r);
	}

	@Override
	public final boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public final int read() throws IOException {
		int result = source.read();
		// End of stream (-1) is returned without being counted or copied.
		if (result < 0 || result > 255)
			return result;

		// a single byte was read.
		bytesRead += 1;
		if (copy != null)
			copy.write(result);

		return result;
	}

	@Override
	public final int read(final byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public final int read(final byte[] buffer, final int offset,
			final int length) throws IOException {
		int result = source.read(buffer, offset, length);
		// A result of 0 or -1 adds nothing; only the filled range offset to offset plus result
		// goes to the copy.
		if (result <= 0)
			return result;

		bytesRead += result;
		if (copy != null)
			copy.write(buffer, offset, result);

		return result;
	}

	@Override
	public final synchronized void reset() throws IOException {
		source.reset();
	}

	@Override
	public final long skip(long n) throws IOException {
		return source.skip(n);
	}
}
