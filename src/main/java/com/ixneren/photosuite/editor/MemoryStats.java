/*
 * Logs two memory figures to the shared message sink, formatted as byte sizes: the process's
 * maximum heap from Runtime.maxMemory and the available memory reported by ActivityViews.
 */
package com.ixneren.photosuite.editor;

import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.MessageSink;

public class MemoryStats {
  public static void logMemoryStats() {
    MessageSink logger = Logger.getSink();

    Runtime runtime = Runtime.getRuntime();
    long maxProcMemory = runtime.maxMemory();
    logger.logProperty("maxProcMemory", TextUtils.formatBytes(maxProcMemory));

    long available = ActivityViews.getAvailableMemory();
    logger.logProperty("availableMemory", TextUtils.formatBytes(available));
  }

}
