/*
 * Runs face detection on one MediaStore image's thumbnail and records the result in FaceDatabase
 * under the image's path. CreateFaceDbService calls it once for each image it lists.
 */
package com.ixneren.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

public class FaceDetectionHelper {
  private static final String TAG = FaceDetectionHelper.class.getSimpleName();

  public static boolean detectFacesInImage(final Context context, final long imageId,
      final String path, final int orientation, final FaceDatabase faceDatabase,
      final FaceRectsDetector faceRectsDetector) {
    final boolean[] hasFaces = new boolean[]{false};
    if (context != null) {
      try {
        // detect on the media store thumbnail of the image
        Bitmap bmp = loadThumbnail(context, imageId);
        if (bmp != null) {
          // Rotates by the MediaStore orientation in degrees so faces are upright. For example, 90
          // turns a 400 by 300 thumbnail into 300 by 400, and the relative areas below use these
          // rotated sizes.
          if (orientation != 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
          }
          // Asks for at most 5 faces per image.
          List<ImageAreaOfInterest2> areas2 = faceRectsDetector.detectFaces(bmp, 5, FaceDetectionMode.FACE_RECTS_ONLY);
          areas2 = ImageAreaOfInterest2.toRelative(areas2, bmp.getWidth(), bmp.getHeight());
          faceDatabase.putRelativeAreas(path, areas2);
          hasFaces[0] = !areas2.isEmpty();
        } else {
          // Without a thumbnail nothing is stored, so lookup keeps returning null for this path.
          Logger2.logWarn(TAG, "could not load thumbnail bitmap: " + imageId + " path: " + path);
        }
      } catch (Throwable t) {
        // Any error from rotation, detection or storing is logged, and the image counts as having
        // no faces.
        Logger2.logError(TAG, "error: ", t);
      }
    }
    return hasFaces[0];
  }

  private static Bitmap loadThumbnail(final Context context, final long imageId) {
    try {
      return MediaStore.Images.Thumbnails
          .getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    } catch (Throwable t) {
      // Any failure, not only a missing thumbnail, comes back as null.
      return null;
    }
  }
}
