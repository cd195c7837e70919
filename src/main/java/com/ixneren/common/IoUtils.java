package com.ixneren.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * Static stream helpers.
 */
public class IoUtils {

	/** Closes the stream, if any, and ignores a failure to close it. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do: the stream is no longer used
		}
	}
}
