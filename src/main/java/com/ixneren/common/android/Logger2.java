/*
 * Static logging helpers for Android's Log that write everything under the single tag "ixneren".
 * Only the three-argument logError and logWarn write anything. The other overloads forward to one
 * of these two or to info and debug methods whose bodies are empty.
 */
package com.ixneren.common.android;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Very basic central logging utility.
 */
public class Logger2 {

	private static final String className = Logger2.class.getName();

	private static String getLogPrefix() {
		return "";
	}

	public static void logError2(String message) {
		// Reaches the writing logError with a null tag, so the message appears with the "TRACE: "
		// prefix.
		logError(null,message,null);
	}
	public static void logError2(String tag, String message) {
		logError(tag, message, null);
	}
	public static void logError(String message) {
		logInfo(null,message,null);
	}
	public static void logError(String message, Throwable t) {
		logInfo(null,message,t);
	}
	public static void logError(String tag, String message) {
		logInfo(tag, message, null);
	}
	public static void logError(String tag, String message, Throwable t) {
		// The tag itself is not printed; all output goes under "ixneren", prefixed "TRACE: " when
		// no tag is given.
		String callerTrace = tag == null ? "TRACE: " : ": ";
		// A null throwable logs just the message; a non-null one is passed to Log.e along with it.
		Log.e("ixneren", getLogPrefix() + callerTrace + message, t);
	}

	/**
	 * Empty body: calling it does not change what is logged.
	 */
	public static void setEnabled(boolean enable) {
	}
	public static void logIfEnabled(boolean enabled, String message) {
	}
	public static void logWarn2(String message) {
		logWarn(null, message,null);
	}
	public static void logWarn(String tag, String message) {
		logWarn(tag, message, null);
	}
	public static void logWarn(String tag, String message, Throwable t) {
		String callerTrace = tag == null ? "TRACE: " : ": ";
		Log.w("ixneren", getLogPrefix() + callerTrace + message, t);
	}

	public static void logInfo() {
	}
	public static void logInfo(String tag, String message) {
		logInfo(tag, message, null);
	}
	public static void logInfo(String message) {
		logInfo(null,message,null);
	}

	public static void logInfo(String tag, String message, Throwable t) {

	}

	public static void logWarn(String message) {
	}




	/**
	 * Set by the static block to Throwable.getStackTrace made accessible; if the lookup fails, its
	 * stack trace is printed and this stays null.
	 */
	private static Method stackTraceMethod;
	
	public static void logDebug(String tag, String message) {
		logDebug(tag, message, null);
	}
	public static void logDebug(String tag, String message, Throwable t) {

	}
	
	public static void logDebug(String message) {
		logDebug(null, message, null);
	}
	
	static {
		try {
			stackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
			stackTraceMethod.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
