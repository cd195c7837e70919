package com.ixneren.facedetection;

import android.graphics.Bitmap;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

/**
 * Face detector used to build the database. Callers check isOperational for a mode before
 * detecting with it.
 */
public interface FaceRectsDetector {
  void release();
  boolean isOperational(FaceDetectionMode faceDetectionMode);
  int getSmallDetectionSize();
  int getLargeDetectionSize();
  List<ImageAreaOfInterest2> detectFaces(Bitmap bitmap, int maxFaces, FaceDetectionMode faceDetectionMode);
}
