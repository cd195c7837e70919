/*
 * Implements FaceRectsDetector with the Google Play services Vision face API. Detectors are
 * created lazily, one per FaceDetectionMode, and cached in a map, so each public call first runs
 * prepareDetector for its mode. detectFaces turns each reported Face into a rectangle in the
 * bitmap's pixel coordinates. It adds a JSON string of eye-open and smiling probabilities only in
 * the extra-info mode. The constructor keeps only the application context, which later detector
 * builds use.
 */
package com.ixneren.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.gson.Gson;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GmsFaceRectsDetector implements FaceRectsDetector {
  private static final String TAG = GmsFaceRectsDetector.class.getSimpleName();

  final private Context appContext;
  /**
   * A mode's detector is added on first use and kept for the lifetime of this object.
   */
  private Map<FaceDetectionMode, Detector<Face>> detectors;
  private Gson gson;

  public GmsFaceRectsDetector(Context context) {
    this.detectors = new HashMap<>();
    this.gson = new Gson();
    this.appContext = context.getApplicationContext();
  }

  private void prepareDetector(FaceDetectionMode mode) {
    //noinspection ResourceType
    if (!this.detectors.containsKey(mode)) {
      // createDetector runs once per mode; later calls reuse the cached entry.
      this.detectors.put(mode, createDetector(appContext, mode));
      Logger2.logError(TAG, "preparing mode: " + mode.name());
    }
  }

  /**
   * Nothing is released, so cached detectors stay usable after CreateFaceDbService calls release
   * on the shared instance.
   */
  @Override
  public void release() {
    Logger2.logInfo();
    // no release needed?
  }

  @Override
  public boolean isOperational(final FaceDetectionMode faceDetectionMode) {
    prepareDetector(faceDetectionMode);
    // Delegates to the Vision detector's isOperational, which is false while its detection
    // dependencies are not yet available on the device.
    return (this.detectors != null && this.detectors.get(faceDetectionMode) != null
        && this.detectors.get(faceDetectionMode).isOperational());
  }

  private SparseArray<Face> detect(Bitmap bitmap, FaceDetectionMode faceDetectionMode) {
    prepareDetector(faceDetectionMode);
    // The frame uses the bitmap as given, so any rotation must already be applied, as
    // FaceDetectionHelper does.
    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
    return this.detectors.get(faceDetectionMode).detect(frame);
  }

  @Override
  public int getSmallDetectionSize() {
    return 512;
  }

  @Override
  public int getLargeDetectionSize() {
    return 1280;
  }

  @Override
  public List<ImageAreaOfInterest2> detectFaces(Bitmap bitmap, int maxFaces, final FaceDetectionMode faceDetectionMode) {
    prepareDetector(faceDetectionMode);
    SparseArray<Face> sparse = detect(bitmap, faceDetectionMode);
    List<ImageAreaOfInterest2> newAreas = new ArrayList<>(sparse.size());
    // The limit counts array positions, so a null entry still uses up one of maxFaces.
    for (int i = 0; i < sparse.size() && i < maxFaces; i++) {
      Face f = sparse.valueAt(i);
      if (f != null) {
        String jsonExtras = null;
        if (faceDetectionMode == FaceDetectionMode.FACE_RECTS_WITH_EXTRA_INFO) {
          Map<String, Float> extras = new HashMap<>(3);
          extras.put("lep", f.getIsLeftEyeOpenProbability());
          extras.put("rep", f.getIsRightEyeOpenProbability());
          extras.put("sp", f.getIsSmilingProbability());
          // Produces a JSON object with keys lep, rep and sp, holding the left-eye-open,
          // right-eye-open and smiling probabilities.
          jsonExtras = gson.toJson(extras);
        }
        // Right and bottom are position plus size in pixels: a face at (40, 60) sized 100 by 120
        // becomes (40, 60, 140, 180).
        newAreas.add(new ImageAreaOfInterest2(
            f.getPosition().x,
            f.getPosition().y,
            f.getPosition().x + f.getWidth(),
            f.getPosition().y + f.getHeight(),
            jsonExtras
        ));
      }
    }
    return newAreas;
  }

  private static Detector<Face> createDetector(Context context, FaceDetectionMode faceDetectionMode) {
    // Only the extra-info mode turns on classification. Every other mode, including
    // SUPPORT_FOLLOWUP_IN_REGION_FACE_LANDMARKS_DETECTION, gets the plain configuration in the
    // else branch.
    if (faceDetectionMode == FaceDetectionMode.FACE_RECTS_WITH_EXTRA_INFO) {
      FaceDetector delegate = new FaceDetector.Builder(context)
          .setProminentFaceOnly(true) // only the most prominent face
          .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS) // eye open + smiling probabilities
          .setLandmarkType(FaceDetector.NO_LANDMARKS)
          .setTrackingEnabled(false)
          .setMode(FaceDetector.FAST_MODE)
          .build();

      return new FaceDetectorWrapper(delegate);
    } else {
      // Both configurations report only the most prominent face, use fast mode, and skip landmarks
      // and tracking, so each frame is handled on its own.
      FaceDetector delegate = new FaceDetector.Builder(context)
          .setProminentFaceOnly(true) // only the most prominent face
          .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
          .setLandmarkType(FaceDetector.NO_LANDMARKS)
          .setTrackingEnabled(false)
          .setMode(FaceDetector.FAST_MODE)
          .build();

      return new FaceDetectorWrapper(delegate);
    }
  }
}
