/*
 * A solid-color placeholder drawable that weakly references the task loading into its view, so the
 * view can find or unlink that task.
 */
package com.ixneren.common.android.imagecache;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class LoadingDrawable extends ColorDrawable {
  private final WeakReference<ImageLoadTask> taskRef;

  public LoadingDrawable(ImageLoadTask task) {
    super(0x10000000);
    taskRef = new WeakReference<ImageLoadTask>(task);
  }

  public ImageLoadTask getTask() {
    return taskRef.get();
  }
  
  public void clearTask() {
    taskRef.clear();
  }
}
