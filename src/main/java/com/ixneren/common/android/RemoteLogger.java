/*
 * Non-instantiable holder whose only method logs a deprecation notice and ignores its arguments.
 */
package com.ixneren.common.android;

public class RemoteLogger {
  @SuppressWarnings("unused")
  private static final String TAG = RemoteLogger.class.getSimpleName();

  private RemoteLogger() {
  }

  @Deprecated
  public static void logDeprecated(String message, Throwable tb) {
    Logger2.logInfo("REMOTE LOGGER IS DEPRECATED");
  }
}
