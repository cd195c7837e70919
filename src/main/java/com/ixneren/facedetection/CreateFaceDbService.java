/*
 * Builds the on-disk face database in the background from the images listed in MediaStore. It
 * first checks read permission, checks that FaceDatabase still needs a build, and checks that the
 * shared detector works. It then lists images newest first, runs FaceDetectionHelper on each one
 * to fill the FaceDatabase singleton, and saves that database once at the end. A marker file
 * exists for the whole run and is deleted in the finally block, so finding it at start means an
 * earlier run stopped midway; such runs are counted in shared preferences to stop endless retries.
 * A partial wake lock keeps the CPU running throughout.
 */
package com.ixneren.facedetection;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.ixneren.common.DurationFormatter;
import com.ixneren.common.FileUtils;
import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IntentService runs onHandleIntent on a single worker thread, one intent at a time, so two builds
 * from this service do not run at once.
 */
public class CreateFaceDbService extends IntentService {
  private static final String TAG = CreateFaceDbService.class.getSimpleName();

  public CreateFaceDbService() {
    super("CreateFaceDbService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Logger2.logInfo();

    if (intent == null) {
      return;
    }

    if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE")
        != PackageManager.PERMISSION_GRANTED) {
      Logger2.logError(TAG, "External storage Read permissions not granted, aborting.");
      return;
    }

    // needsBuild is false when the db file already exists or when FaceDatabase.initialize never
    // set a path, so an existing database is not rebuilt here.
    final FaceDatabase faceDb = FaceDatabase.getInstance2();
    if (!faceDb.needsBuild()) {
      Logger2.logError(TAG,
          "Can't initialize FaceDb. Already existing? [" + faceDb.existsOnDisk() + "]");
      return;
    }

    // Checking FACE_RECTS_ONLY here also prepares that mode's detector inside the shared instance
    // before the loop uses it.
    final FaceRectsDetector faceRectsDetector = FaceRectsDetectorHolder.getDetector(this);
    if (faceRectsDetector == null || !faceRectsDetector.isOperational(
        FaceDetectionMode.FACE_RECTS_ONLY)) {
      Logger2.logError(TAG, "FaceDetector not available, good bye.");
      return;
    }

    File folder = getExternalFilesDir(null);
    if (folder == null) {
      Logger2.logWarn(TAG,
          "Can't access external memory right now, can't create FaceDB. good bye");
      return;
    }
    String path = FileUtils.joinPath(folder.getAbsolutePath(), new String[]{"cdbf"});
    File f = new File(path);
    // a leftover marker file means an earlier build did not finish
    if (f.exists()) {
      // The counter defaults to 1. The first leftover marker stores 2 and the second stores 3. On
      // the third, the value read is 3, which is over 2, so the build is abandoned.
      SharedPreferences sp = getSharedPreferences("cndf", Context.MODE_PRIVATE);
      int failureCount = sp.getInt("nt", 1);
      if (failureCount > 2) {
        Logger2.logError2(TAG, "Too many failures creating db, not trying again.");
        Logger.getSink().logError(
            new IllegalStateException("Too many failures creating db, not trying again."));
        return;
      }
      failureCount++;
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt("nt", failureCount);
      editor.apply();
    }

    Stopwatch timer1 = Stopwatch.start("detection");
    int count = 0;
    int photosWithFaces = 0;
    Cursor cur = null;
    PowerManager.WakeLock wl = null;
    try {
      PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      wl = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "faceDbWakeLock");
      // Acquired before any work and released last in finally, so the CPU stays awake for the
      // whole scan even with the screen off.
      wl.acquire();

      // Created only after every early exit. Since finally deletes it, the marker survives only
      // when the process stops before finally runs.
      f.createNewFile();

      String[] projection = {
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.DATA,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
          MediaStore.Images.Media.ORIENTATION
      };
      final ContentResolver cr = getContentResolver();

      int imageIdCol;
      int pathCol;
      int orientationCol;
      // Sorted by DATE_ADDED descending, so if the time limit below cuts the listing short, the
      // newest images are the ones kept.
      cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
          MediaStore.Images.Media.DATE_ADDED + " desc");
      if (cur == null) {
        Logger2.logError(TAG, "Can't build faces db, got a null cursor");
        return;
      }

      // An empty cursor skips both detection and save and writes no db file, so needsBuild stays
      // true for the next attempt.
      if (cur.moveToFirst()) {

        imageIdCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        if (imageIdCol == -1) {
          throw new IllegalArgumentException("MediaStore has no _ID column");
        }
        pathCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        orientationCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        final long startTime = System.currentTimeMillis();

        List<MediaImageInfo> imagesToCheck = new ArrayList<>();
        // Only this cursor walk is limited to 180000 ms, three minutes; the detection loop
        // afterwards has no time limit.
        while (!cur.isAfterLast() && (System.currentTimeMillis() - startTime < 180000)) {
          MediaImageInfo info = new MediaImageInfo();
          long imageId = cur.getLong(imageIdCol);
          info.imageId = imageId;
          info.path = cur.getString(pathCol);
          info.orientation = cur.getInt(orientationCol);
          imagesToCheck.add(info);
          cur.moveToNext();
          count++;
        }
        // Closed and nulled before the slow detection loop, so finally does not close it a second
        // time.
        cur.close();
        cur = null;

        long batchStartTime = 0;
        int processed = 0;
        for (MediaImageInfo info : imagesToCheck) {
          if (FaceDetectionHelper.detectFacesInImage(this, info.imageId, info.path, info.orientation, faceDb, faceRectsDetector)) {
            photosWithFaces++;
          }

          processed++;
          // Logs progress every 30 images. The first log has no batch time because batchStartTime
          // is still 0. Later logs report the time since the previous log, e.g. at 60 the time
          // spent on images 31 to 60.
          if (processed % 30 == 0) {
            String batchResultsText = "";
            long batchEndTime = System.currentTimeMillis();
            if (batchStartTime != 0) {
              long batchTime = batchEndTime - batchStartTime;
              batchResultsText =
                  " batch took: " + DurationFormatter.formatShortDuration(Locale.US, batchTime);
            }
            batchStartTime = batchEndTime;
            Logger2.logError(TAG,
                "Processed " + processed + ", found " + photosWithFaces + " photos with faces in them."
                    + batchResultsText);
          }
        }

        // Written once after all images; an IOException here goes to the catch below and the file
        // is not completed.
        faceDb.save();
      }
    } catch (IllegalArgumentException ex) {
      Logger2.logError(TAG, "Can't get expected column index", ex);
    } catch (IOException ex) {
      Logger2.logError(TAG, "failed saving face db:", ex);
    } finally {
      if (cur != null) {
        cur.close();
      }

      if (faceRectsDetector != null) {
        faceRectsDetector.release();
      }

      // Also runs after the exceptions caught above, so those do not count as failed builds on the
      // next start.
      f.delete();

      Logger2.logError(TAG, "Done. processed " + count +
          ", found " + photosWithFaces + " photos with faces in them. took: " +
          timer1.stop().toString());

      if (wl != null) {
        wl.release();
      }
    }
  }
}
