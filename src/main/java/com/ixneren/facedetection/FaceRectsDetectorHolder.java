/*
 * Creates one GmsFaceRectsDetector on the first request and returns that same instance to every
 * later caller, including CreateFaceDbService.
 */
package com.ixneren.facedetection;

import android.content.Context;

import com.ixneren.common.android.Logger2;

/**
 * Provides the shared face rects detector.
 */
public class FaceRectsDetectorHolder {
  private static final String TAG = FaceRectsDetectorHolder.class.getSimpleName();

  private static FaceRectsDetector detector;

  public static FaceRectsDetector getDetector(Context context) {
    if (detector == null) {
      // Only the first caller's context is used; the detector keeps its application context.
      detector = new GmsFaceRectsDetector(context);
      Logger2.logError(TAG, "Created faceRectsDetector: " + detector.getClass().getSimpleName());
    }
    return detector;
  }
}
