/*
 * Loads device images from MediaStore on a background thread and streams them into a
 * GalleryPickerFragment's grid. onPreExecute empties the fragment's list and shows the spinner.
 * The background step queries the Camera bucket newest first, then every other bucket grouped by
 * name. collectImages publishes PickedImages in batches of at most 50, and onProgressUpdate
 * appends each batch on the UI thread. With the fragment's useFaceDetection flag set, an image is
 * kept only when a face is found; results are cached in the FaceDatabase singleton, which is saved
 * after both queries.
 */
package com.ixneren.photopicker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.facedetection.FaceDatabase;
import com.ixneren.facedetection.FaceDetectionHelper;
import com.ixneren.facedetection.FaceDetectionMode;
import com.ixneren.facedetection.FaceRectsDetector;
import com.ixneren.facedetection.FaceRectsDetectorHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress values are lists of PickedImage; the fragment is reached from both the background and
 * the UI thread.
 */
class GalleryLoadTask extends AsyncTask<Void, List<PickedImage>, Void> {
  final GalleryPickerFragment fragment;

  GalleryLoadTask(GalleryPickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    return loadGalleryImages(arg0);
  }

  @Override
  protected void onProgressUpdate(List<PickedImage>[] values) {
    // Runs on the UI thread, so changing the fragment's list and grid here is in step with the
    // views.
    addImages(values);
  }

  @Override
  protected void onPreExecute() {
    fragment.clearPhotos();
    fragment.updateGrid();
    fragment.showProgress();
  }

  @Override
  protected void onPostExecute(Void result) {
    fragment.hideProgress();
  }

  protected Void loadGalleryImages(Void... arg0) {
    Thread.currentThread().setName("GalleryLoadTask");
    Context context = fragment.getContext();
    // With no context or no storage-read permission, nothing is queried and onPostExecute only
    // hides the spinner, leaving an empty grid.
    if (context!=null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
      == PackageManager.PERMISSION_GRANTED) {

      queryCameraPhotos();
      queryOtherPhotos();

      //saving the new photos, also if task was cancelled
      try {
        if (fragment.useFaceDetection) {
          if (FaceDatabase.getInstance2().isLoaded()) {
            FaceDatabase.getInstance2().save();
          } else {
            Logger2.logInfo("faceDb should be loaded at this point.");
          }
        }
      } catch (IOException ioEx) {
        // A failed save is only logged, so the task still ends normally and the spinner is still
        // hidden.
        Logger2.logError(GalleryPickerFragment.TAG,
            "error saving faceDb", ioEx);
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  protected void addImages(List<PickedImage>... values) {
    // Hiding the spinner on the first batch removes it as soon as any images are visible.
    fragment.hideProgress();

    // Only the first element is read, since every publishProgress call here passes exactly one
    // list.
    List<PickedImage> list = values[0];
    fragment.addPhotos(list);
    fragment.updateGrid();
  }

  private void queryCameraPhotos() {
    Cursor cursor=null;

    try {
      String[] projection = {
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.DATA,
          MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
          MediaStore.Images.ImageColumns.ORIENTATION

      };
      // An exact match on the "Camera" bucket; queryOtherPhotos uses NOT LIKE with the same
      // argument for the rest.
      String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
      String[] selectionArgs=new String[] { "Camera"};
      String sortOrder = MediaStore.Images.Media.DATE_ADDED+" desc";

      // Checked right before the query because getActivity() is used directly; a detached fragment
      // gets no images from this query.
      if(!fragment.isActivityAttached()) {
        return;
      }

      cursor = fragment.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
      collectImages(cursor);
    } finally {
      if (cursor!=null) {
        cursor.close();
      }
    }
  }

  private void queryOtherPhotos() {
    Cursor cursor=null;

    try {
      String[] projection = {
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.DATA,
          MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
          MediaStore.Images.ImageColumns.ORIENTATION
      };
      String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " NOT like ?";
      String[] selectionArgs=new String[] { "Camera"};
      // Sorting by bucket name first keeps each album's images together, newest first within it.
      String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+","+MediaStore.Images.Media.DATE_ADDED+" desc";

      if (!fragment.isActivityAttached()) {
        return;
      }

      cursor = fragment.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
      collectImages(cursor);
    } finally {
      if (cursor!=null) {
        cursor.close();
      }
    }
  }

  /**
   * Walks the cursor, keeps rows with a path (and a face, when detection is on) and publishes
   * them; a null cursor publishes nothing, and any detector obtained is released on every exit.
   */
  private void collectImages(Cursor cursor) {
    FaceRectsDetector detector = null;
    try {
      if (cursor!=null) {
        try {

          if (fragment.useFaceDetection) {
            detector = FaceRectsDetectorHolder.getDetector(fragment.getActivity());
          }

          List<PickedImage> imageList = new ArrayList<>(50);
          // On an empty cursor isAfterLast is true at once, so the loop is skipped and one empty
          // list is published.
          cursor.moveToFirst();
          // A missing column throws IllegalArgumentException, caught below, which ends this query
          // without publishing.
          int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
          int columnIndexPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          int columnIndexOrientation = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
          int columnIndexBucket = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

          while (!cursor.isAfterLast()) {
            // On cancel or detach the partial batch is still published, so images already checked
            // reach the grid.
            if (isCancelled() || fragment.getActivity() == null) {
              publishProgress(imageList);
              return;
            }

            long id = cursor.getLong(columnIndexID);
            String imagePath = cursor.getString(columnIndexPath);
            String bucket = cursor.getString(columnIndexBucket);

            int orientation = cursor.getInt(columnIndexOrientation);

            // Starts true so that, without face detection, every image with a path is kept.
            boolean faceFoundInImage = true;

            if (imagePath != null) {
              if (fragment.useFaceDetection) {

                Logger2.logIfEnabled(detector != null && detector.isOperational(FaceDetectionMode.FACE_RECTS_ONLY), "expecting operational face detection");
                if (detector!=null && detector.isOperational(FaceDetectionMode.FACE_RECTS_ONLY)) {
                  FaceDatabase faceDatabase = FaceDatabase.getInstance2();
                  if (!faceDatabase.isLoaded()) {
                    Logger2.logError(GalleryPickerFragment.TAG, "Loading FaceDB to memory");
                    faceDatabase.loadOrRebuild(fragment.getContext());
                  }
                  // A cached answer skips running the detector on this image again.
                  Boolean cached = faceDatabase.lookup(imagePath);
                  if (cached != null) {
                    faceFoundInImage = cached;
                  } else {
                    faceFoundInImage = FaceDetectionHelper.detectFacesInImage(fragment.getActivity(), id, imagePath, orientation, faceDatabase, detector);
                  }
                } else {
                  //detector not operational
                  Logger2.logWarn(GalleryPickerFragment.TAG, "Face detector not operational");
                  // The scan stops here without publishing the current batch; batches published
                  // earlier stay in the grid.
                  return;
                }
              }

              if (faceFoundInImage) {
                PickedImage localImage = new PickedImage(ImageOrigin.GALLERY, bucket, id, imagePath);
                localImage.setRotation(orientation);
                imageList.add(localImage);
              }
            }
            cursor.moveToNext();

            // publish images in batches of 50
            if (imageList.size() >= 50) {
              publishProgress(imageList);
              // A new list is made rather than clearing the old one, because the published list is
              // still read later on the UI thread; for 120 kept images the loop publishes 50 and
              // 50, and the last 20 go out after the loop.
              imageList = new ArrayList<>(50);
            }

          }
          publishProgress(imageList);
        } catch (IllegalArgumentException iae) {
          Logger.getSink().logError(iae);
        }
      }
    } finally {
      if (detector !=null) {
        detector.release();
      }
    }
  }
}
