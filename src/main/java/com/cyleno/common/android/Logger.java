/*
 * Wraps Logcat under one tag. A static flag set through setEnabled gates all debug, info, notice,
 * log and trace forms, and verbose also needs the tag's VERBOSE level. warn, error and assertTrue
 * always write. Several forms prefix the message with the calling class and method, which caller()
 * reads from the stack.
 */
package com.cyleno.common.android;

import android.util.Log;

/**
 * SDK log, written to Logcat under the tag "cyleno". Debug, info and the no-argument forms (which
 * log the calling method) are written only while enabled; warnings and errors always.
 */
public class Logger {

	private static final String TAG = "cyleno";
	/**
	 * Off by default, so no debug or info output appears until setEnabled(true).
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static boolean isDebugEnabled() {
		return enabled;
	}

	public static boolean isVerbose() {
		// Log.isLoggable normally answers true only from INFO up unless the tag's level is raised,
		// so verbose output needs both that and the flag.
		return enabled && Log.isLoggable(TAG, Log.VERBOSE);
	}

	/** The class and method that called the Logger method. */
	private static String caller() {
		// Frame 0 is caller() itself, frame 1 the public Logger method, and frame 2 its caller.
		// The index is right only when caller() is called directly from a public Logger method; an
		// extra helper in between would shift it.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		String className = e.getClassName();
		// Keeps the simple class name, so com.cyleno.mediation.Interstitial with onLoaded gives
		// "Interstitial.onLoaded". Without a dot, lastIndexOf gives -1 and +1 keeps the whole
		// name.
		return className.substring(className.lastIndexOf('.') + 1) + "." + e.getMethodName();
	}

	public static void debug() {
		if (enabled) Log.d(TAG, caller());
	}

	public static void debug(String msg) {
		if (enabled) Log.d(TAG, msg);
	}

	public static void debug(boolean value) {
		if (enabled) Log.d(TAG, caller() + ": " + value);
	}

	public static void debug(String msg, Throwable t) {
		if (enabled) Log.d(TAG, msg, t);
	}

	public static void debugValue(boolean value) {
		if (enabled) Log.d(TAG, caller() + ": " + value);
	}

	public static void debugError(String msg, Throwable t) {
		if (enabled) Log.d(TAG, msg, t);
	}

	public static void verbose(String msg) {
		if (isVerbose()) Log.v(TAG, msg);
	}

	public static void info(String msg) {
		if (enabled) Log.i(TAG, caller() + ": " + msg);
	}

	public static void info(String msg, Throwable t) {
		if (enabled) Log.i(TAG, msg, t);
	}

	public static void notice(String msg) {
		if (enabled) Log.i(TAG, msg);
	}

	public static void log() {
		if (enabled) Log.d(TAG, caller());
	}

	public static void log(String msg) {
		if (enabled) Log.d(TAG, caller() + ": " + msg);
	}

	public static void log(String msg, Throwable t) {
		if (enabled) Log.d(TAG, caller() + ": " + msg, t);
	}

	public static void trace() {
		if (enabled) Log.d(TAG, caller());
	}

	/**
	 * Not gated by the flag, so warnings reach Logcat whether or not logging is enabled.
	 */
	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void assertTrue(boolean condition, String msg) {
		// Only logs the failure; execution goes on normally.
		if (!condition) Log.e(TAG, "assertion failed: " + msg);
	}
}
