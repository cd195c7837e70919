package com.ixneren.common;

/**
 * Receives one value at a time from a running job: progress, or its result.
 *
 * @param <T> the type of the value
 */
public interface ProgressCallback<T> {
	void onProgress(T value);
}
