/*
 * Destination for reported errors, free-form messages and key/value properties.
 */
package com.ixneren.common.android;

public interface MessageSink {
	void logError(Throwable t);
	void logMessage(String message);
	void logProperty(String key, String value);
}
