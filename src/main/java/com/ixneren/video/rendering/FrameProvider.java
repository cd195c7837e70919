package com.ixneren.video.rendering;

import android.graphics.Bitmap;

/**
 * Source of the frames of a video job: frame size, rate and bit rate, and the frame at a time.
 */
public interface FrameProvider {
  int getFrameWidth();
  int getFrameHeight();
  int getFramesPerSecond();
  int getBitRate();
  /** Progress of the last frame given, 0..100. */
  int getFrameProgress();
  /** The frame at t milliseconds from the start, or null past the end. */
  Bitmap getFrame(int t);
}
