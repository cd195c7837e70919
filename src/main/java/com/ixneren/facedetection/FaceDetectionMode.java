/*
 * Selects the detector settings and result detail GmsFaceRectsDetector produces.
 */
package com.ixneren.facedetection;

public enum FaceDetectionMode {
  SUPPORT_FOLLOWUP_IN_REGION_FACE_LANDMARKS_DETECTION,
  FACE_RECTS_ONLY,
  FACE_RECTS_WITH_EXTRA_INFO,
}
