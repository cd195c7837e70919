package com.ixneren.photosuite;

import android.app.Application;

import com.ixneren.common.android.photoshoot.PhotoshootReceiver;

/**
 * The photo suite's process: its start-up work runs once, before any screen, service or receiver,
 * and the photoshoot detector's alarm is set once.
 */
public class PhotoSuiteApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    AppInitializer.initialize(this);
    PhotoshootReceiver.schedule(this);
  }
}
