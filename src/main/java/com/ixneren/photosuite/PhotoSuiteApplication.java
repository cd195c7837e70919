package com.ixneren.photosuite;

import android.app.Application;

/**
 * The photo suite's process: its start-up work runs once, before any screen, service or receiver.
 */
public class PhotoSuiteApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    AppInitializer.initialize(this);
  }
}
