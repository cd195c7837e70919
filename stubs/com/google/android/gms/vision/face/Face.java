// Stand-in for Google Play services vision (com.google.android.gms.vision), written from the
// calls this program makes; not the vendor's code.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * A face found in a frame: its top-left corner and size in frame pixels, and the classification
 * probabilities, -1 when not computed.
 */
public class Face {
  public static final float UNCOMPUTED_PROBABILITY = -1f;

  private final PointF position;
  private final float width;
  private final float height;

  Face(PointF position, float width, float height) {
    this.position = position;
    this.width = width;
    this.height = height;
  }

  public PointF getPosition() {
    return position;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public float getIsLeftEyeOpenProbability() {
    return UNCOMPUTED_PROBABILITY;
  }

  public float getIsRightEyeOpenProbability() {
    return UNCOMPUTED_PROBABILITY;
  }

  public float getIsSmilingProbability() {
    return UNCOMPUTED_PROBABILITY;
  }
}
