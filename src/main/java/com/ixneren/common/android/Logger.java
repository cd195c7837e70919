/*
 * Holds one replaceable MessageSink for the whole process. Until setSink is called, the default
 * sink only writes "not set" lines through Logger2, so errors and properties reported through
 * getSink go nowhere else.
 */
package com.ixneren.common.android;

public class Logger {
	static final String tag = Logger.class.getSimpleName();
	private static MessageSink sink = new MessageSink() {
		@Override
		public void logProperty(String key, String value) {
			Logger2.logError2(tag, String.format("not set. would set %s -> %s", key, value));
		}
		
		@Override
		public void logMessage(String message) {
			Logger2.logError2(tag, "not set. would message: " + message);
		}
		
		@Override
		public void logError(Throwable t) {
			Logger2.logError(tag, "not set. wants to log: ", t);
		}
	};
	
	public static void setSink(MessageSink messageSink) {
		sink = messageSink;
	}
	
	public static MessageSink getSink() {
		return sink;
	}
}
