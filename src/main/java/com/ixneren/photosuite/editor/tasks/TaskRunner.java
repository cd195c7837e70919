package com.ixneren.photosuite.editor.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs one after another on a background thread.
 */
public class TaskRunner {
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static void execute(Runnable task) {
    executor.execute(task);
  }
}
