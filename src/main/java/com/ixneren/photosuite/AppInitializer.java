package com.ixneren.photosuite;

import com.ixneren.common.concurrent.LatchWaiter;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppInitializer {
  private static final String tag = AppInitializer.class.getSimpleName();

  private static AtomicBoolean initStarted = new AtomicBoolean(false);
  private static boolean initialized = false;

  private static LatchWaiter latch = new LatchWaiter();

  /**
   * Blocks the caller until the shared latch is released. Throws if the waiting thread is
   * interrupted.
   */
  public static void await() throws InterruptedException {
    latch.await();
  }

  public static boolean isInitialized() {
    return initialized;
  }


}
