package com.cyleno.common.android;

/**
 * Reports errors the ad-network adapters caught, through {@link ErrorReporter}.
 */
public class CrashReporter {

	private static final CrashReporter instance = new CrashReporter();

	public static CrashReporter getInstance() {
		return instance;
	}

	public void report(Throwable t) {
		ErrorReporter.getInstance().report(t);
	}
}
