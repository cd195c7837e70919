/*
 * Runs a background maintenance pass over the editor's files on external storage, started by
 * CleanUpReceiver. After checking storage and write permission, it works through layouts in three
 * passes. The first drops layouts missing a def file and rebuilds missing thumbnails. The second
 * drops unloadable documents and refreshes the rest, and the third compresses each undo cache. In
 * between it removes old zips, stale tmp files and old camera files, then runs the UndoStacks
 * cleanup tasks. Most steps catch their own errors so one bad layout does not stop the pass.
 */
package com.ixneren.photosuite.editor;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.ixneren.common.FileUtils;
import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MessageSink;
import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.common.android.bitmapcache.DiskCache;
import com.ixneren.photosuite.editor.tools.UndoStacks;

import java.io.File;
import java.io.FilenameFilter;

public class CleanUpService extends IntentService {
  private static final String TAG = CleanUpService.class.getSimpleName();

  public CleanUpService() {
    super("CleanUpIntentService");
  }

  @Override
  public void onHandleIntent(Intent intent) {
    final MessageSink sink = Logger.getSink();

    Context ctx = getApplicationContext();
    // Both early exits still call completeWakefulIntent, otherwise the wake lock taken by the
    // receiver would stay held; the null check guards that release call.
    if (!ActivityViews.isStorageAvailable(ctx)) {
      Logger2.logError2("Aborting cleanup, external storage not available.");
      if (intent != null) {
        CleanUpReceiver.completeWakefulIntent(intent);
      }
      return;
    }

    if (android.support.v4.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Logger2.logError(TAG, "No storage permission, aborting cleanup.");
      if (intent != null) {
        CleanUpReceiver.completeWakefulIntent(intent);
      }
      return;
    }

    Logger2.logError(TAG, "Running...");

    Stopwatch sw = Stopwatch.start("clean up");

    EditorFiles.prepareRoot(ctx.getExternalFilesDir(null));
    // Layouts without a def file are deleted and skipped; for the rest a missing thumbnail is
    // built from the cached image, falling back to reading the document's edited image from disk.
    for (String layout : EditorFiles.listLayouts(ctx)) {
      if (!EditorFiles.hasDefFile(ctx, layout)) {
        String msg = "Deleting directory without a def file: " + layout;
        Logger2.logWarn(TAG, msg);
        sink.logMessage(msg);
        EditorFiles.deleteLayout(ctx, layout);

        continue;
      }

      if (!EditorFiles.hasThumbnail(ctx, layout)) {
        try {
          Bitmap b = EditorFiles.getCachedImage(layout);
          if (b == null) {
            String thumbnailPath = EditorFiles.loadDocument(ctx, layout).getEditedImagePath();

            b = BitmapFiles.read(thumbnailPath);
          }
          String msg = "Generating missing thumbnail: " + layout;
          Logger2.logWarn(TAG, msg);
          sink.logMessage(msg);

          EditorFiles.saveThumbnail(ctx, layout, b);
        } catch (Throwable t) {
          Logger2.logError(TAG, "Error creating thumbnail", t);
          sink.logError(t);
        }
      }
    }

    // cleanup orphaned zips
    try {
      File dir = ctx.getExternalFilesDir(null);
      if (dir != null) {
        for (String file : dir.list(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String filename) {
            return filename.endsWith("zip");
          }
        })) {
          File f = new File(dir, file);
          // Only zips last modified more than 15 minutes (900000 ms) ago are deleted; e.g. one
          // written 10 minutes ago is kept.
          if (System.currentTimeMillis() - f.lastModified() < 15 * 60 * 1000) { // 15 minutes
            Logger2.logWarn(TAG, "Not deleting left-over zip file, its too new: " + file);
            continue;
          }

          Logger2.logWarn(TAG, "Deleting left-over zip file: " + file);
          f.delete();
        }
      }
    } catch (Throwable t) {
      Logger2.logError(TAG, "error deleting zip files: ", t);
    }

    // Re-listing means layouts deleted in the first pass are not seen again; a document that loads
    // as null is deleted, the others are refreshed.
    for (String layout : EditorFiles.listLayouts(ctx)) {
      try {
        if (EditorFiles.loadDocument(ctx, layout) == null) {
          Logger2.logWarn(TAG, "Deleting un-loadable document: " + layout);
          EditorFiles.deleteLayout(ctx, layout);
          continue;
        }

        EditorFiles.refreshLayout(ctx, layout);
      } catch (Throwable t) {
        Logger2.logError(TAG, "Error in cleanup ", t);
      }
    }

    // Compresses the undo cache of each layout still present; a failure for one path is logged and
    // the rest continue.
    for (String layout : EditorFiles.listLayouts(ctx)) {
      String diskStorePath = EditorFiles.getUndoDirectory(ctx, layout);
      try {
        DiskCache diskCache = new DiskCache(diskStorePath);
        diskCache.compressAll();
      } catch (Throwable e) {
        Logger2.logError(TAG, "failed compressing disk storage: " + diskStorePath, e);
      }
    }


    // delete old unused plugin undo stack files
    try {
      String tmpFilesPath = FileUtils.joinPath(ctx.getExternalFilesDir(null).getAbsolutePath(), new String[]{"tmp"});
      // Cutoff is one hour ago (3600000 ms); both the tmp tree and camera files older than that
      // are removed.
      long lastMod = System.currentTimeMillis() - (60 * 60 * 1000);
      deleteStaleFiles(tmpFilesPath, lastMod);

      // old camera files
      deleteOldCameraFiles(ctx.getExternalFilesDir(null).getAbsolutePath(), lastMod);

    } catch (Throwable t) {
      Logger2.logError(TAG, "Error deleting unused plugin undo stack files: ", t);
    }

    for (Runnable task: UndoStacks.getCleanUpTasks()) {
      task.run();
    }

    sw.stop();
    Logger2.logError(TAG, sw.toString());

    if (intent != null) {
      CleanUpReceiver.completeWakefulIntent(intent);
    }
  }

  /**
   * Walks the tree depth first, deleting plain files modified before the cutoff; after recursing
   * into a subdirectory it tries to delete it, which File.delete only does once the directory is
   * empty, so folders still holding newer files stay.
   */
  private void deleteStaleFiles(String path, long lastModified) {
    File dir = new File(path);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file: files) {
        if (!file.isDirectory() && file.lastModified() < lastModified) {
          Logger2.logError(TAG, "Deleting stale file: " + file.getAbsolutePath());
          file.delete();
        }

        if (file.isDirectory()) {
          deleteStaleFiles(file.getAbsolutePath(), lastModified);
          file.delete();
        }
      }
    }
  }

  /**
   * Only looks at the top level of path and deletes plain files with the camera_ prefix older than
   * the cutoff; subdirectories are not entered.
   */
  private void deleteOldCameraFiles(String path, long lastModified) {
    File dir = new File(path);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file: files) {

        if (!file.isDirectory() && file.lastModified() < lastModified && file.getName().startsWith("camera_")) {
          Logger2.logError(TAG, "Deleting old camera file: " + file.getAbsolutePath());
          file.delete();
        }
      }
    }
  }
}
