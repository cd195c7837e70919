package com.cyleno.common.android;

public class ThreadUtils {
	/**
	 * Sets the calling thread to background priority.
	 */
	public static void setBackgroundPriority() {
		// Changes the Linux priority of the calling thread only, not its Java Thread priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	}
}
