/*
 * Lets a client bound in the same process get the service object directly from the IBinder it
 * receives.
 */
package com.ixneren.video.rendering;

import android.os.Binder;

public class VideoRenderingBinder extends Binder {
  final VideoRenderingService service;

  public VideoRenderingBinder(VideoRenderingService service) {
    this.service = service;
  }

  public VideoRenderingService getService() {
    return service;
  }
}
