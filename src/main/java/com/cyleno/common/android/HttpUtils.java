/*
 * Fetches a URL's whole body as a UTF-8 string through IoUtils.readString, or reads its
 * Last-Modified header, and disconnects the connection afterwards in both cases.
 */
package com.cyleno.common.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

	static public String read(String url) throws IOException {
		// Timeouts of 0 mean waiting without limit, as URLConnection defines them.
		return read(url, 0, 0, new byte[1024]);
	}

	static public String read(String url, int readTimeout, int connectTimeout,
			byte[] readBuffer) throws IOException {

		URLConnection connection = new URL(url).openConnection();
		try {
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectTimeout);
			InputStream in = connection.getInputStream();
			try {
				return IoUtils.readString(in, readBuffer);
			} finally {
				in.close();
			}
		} finally {
			disconnectQuietly(connection);
		}
	}
	
	/**
	 * Only HTTP connections are disconnected; errors here are logged and swallowed so they cannot
	 * replace an exception already thrown by the read.
	 */
	private static void disconnectQuietly(URLConnection connection) {
		try {
			if (connection != null && connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		} catch (Throwable t) {
			Logger.debugError("error closing", t);
		}
	}

	public static long getLastModified(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			long lastModified = connection.getLastModified();
			// A missing header, which HttpURLConnection reports as 0, becomes Long.MAX_VALUE.
			return lastModified == 0 ? Long.MAX_VALUE : lastModified;
		} finally {
			disconnectQuietly(connection);
		}
	}

	public static InputStream openStream(String url) throws IOException {
		// The body is read fully into memory before the stream is returned.
		return new ByteArrayInputStream(read(url).getBytes());
	}

}
