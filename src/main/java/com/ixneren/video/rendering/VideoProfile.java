/*
 * Fixed video profiles, each with width, height, frame rate and bitrate read through getters.
 * Their names are persisted by DeviceCapabilitiesTester, and width and height decide which
 * profiles share a cached result; V640x480 and V480x360 both give ratio key 133.
 */
package com.ixneren.video.rendering;

/**
 * Detemines the profile to use for video recording.
 */
public enum VideoProfile {
  V480x480(480, 480, 25, 1843200),
  V640x640(640, 640, 25, 2457600),
  V640x480(640, 480, 25, 2457600),
  V480x360(480, 360, 25, 1843200),
  V640x360(640, 360, 25, 2048000),
  V1280x720(1280, 720, 25, 2867200);

  private int width, height, frameRate, bitrate;

  VideoProfile(int width, int height, int frameRate, int bitrate) {
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.bitrate = bitrate;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getFrameRate() {
    return frameRate;
  }

  public int getBitrate() {
    return bitrate;
  }
}
