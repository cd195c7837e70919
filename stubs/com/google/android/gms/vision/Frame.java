// Stand-in for Google Play services vision (com.google.android.gms.vision), written from the
// calls this program makes; not the vendor's code.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * An image handed to a detector.
 */
public class Frame {
  private Bitmap bitmap;

  private Frame() {
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public static class Builder {
    private final Frame frame = new Frame();

    public Builder setBitmap(Bitmap bitmap) {
      frame.bitmap = bitmap;
      return this;
    }

    public Frame build() {
      return frame;
    }
  }
}
