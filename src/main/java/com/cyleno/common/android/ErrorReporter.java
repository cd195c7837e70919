package com.cyleno.common.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports errors the SDK caught to Logcat (tag "cyleno-errors"), together with the extras set for
 * the next report.
 */
public class ErrorReporter {

	private static final ErrorReporter instance = new ErrorReporter();
	private final Map<String, String> extras = new HashMap<String, String>();

	public static ErrorReporter getInstance() {
		return instance;
	}

	public synchronized void setExtra(String key, String value) {
		extras.put(key, value);
	}

	public synchronized void report(Throwable t) {
		Log.e("cyleno-errors", "caught error, extras: " + extras, t);
		extras.clear();
	}
}
