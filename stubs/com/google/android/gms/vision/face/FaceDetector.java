// Stand-in for Google Play services vision (com.google.android.gms.vision), written from the
// calls this program makes; not the vendor's code. It hands the bitmap on to Android's own
// android.media.FaceDetector and computes no classifications or landmarks.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class FaceDetector extends Detector<Face> {
  public static final int NO_LANDMARKS = 0;
  public static final int NO_CLASSIFICATIONS = 0;
  public static final int ALL_CLASSIFICATIONS = 1;
  public static final int FAST_MODE = 0;

  private static final int MAX_FACES = 10;

  private final boolean prominentFaceOnly;

  private FaceDetector(boolean prominentFaceOnly) {
    this.prominentFaceOnly = prominentFaceOnly;
  }

  /**
   * Android's detector wants an RGB_565 bitmap of even width. A face is the square of two eye
   * distances around the point between the eyes, keyed by its index.
   */
  @Override
  public SparseArray<Face> detect(Frame frame) {
    Bitmap source = frame.getBitmap();
    int width = source.getWidth() & ~1;
    int height = source.getHeight();
    Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
    int maxFaces = prominentFaceOnly ? 1 : MAX_FACES;
    android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[maxFaces];
    int count = new android.media.FaceDetector(width, height, maxFaces).findFaces(bitmap, found);

    SparseArray<Face> faces = new SparseArray<Face>(count);
    for (int i = 0; i < count; i++) {
      PointF mid = new PointF();
      found[i].getMidPoint(mid);
      float size = 2 * found[i].eyesDistance();
      faces.put(i, new Face(new PointF(mid.x - size / 2, mid.y - size / 2), size, size));
    }
    return faces;
  }

  public static class Builder {
    private boolean prominentFaceOnly;

    public Builder(Context context) {
    }

    public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
      this.prominentFaceOnly = prominentFaceOnly;
      return this;
    }

    public Builder setClassificationType(int classificationType) {
      return this;
    }

    public Builder setLandmarkType(int landmarkType) {
      return this;
    }

    public Builder setTrackingEnabled(boolean trackingEnabled) {
      return this;
    }

    public Builder setMode(int mode) {
      return this;
    }

    public FaceDetector build() {
      return new FaceDetector(prominentFaceOnly);
    }
  }
}
