/*
 * Wraps a vision FaceDetector in a Detector subclass and forwards detection, the operational check
 * and release to it unchanged.
 */
package com.ixneren.facedetection;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * A Detector that hands every call on to the vision FaceDetector it wraps.
 */
public class FaceDetectorWrapper extends Detector<Face> {
  private final FaceDetector delegate;

  public FaceDetectorWrapper(FaceDetector delegate) {
    this.delegate = delegate;
  }

  @Override
  public SparseArray<Face> detect(Frame frame) {
    // Returns the delegate's result as it is, without filtering.
    return delegate.detect(frame);
  }

  @Override
  public boolean isOperational() {
    return delegate.isOperational();
  }

  @Override
  public void release() {
    // Releases the wrapped detector itself, so it can't be used afterwards through this wrapper or
    // directly.
    delegate.release();
  }
}
