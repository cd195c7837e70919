/*
 * Serves image requests for ImageViews from a memory cache, then a disk cache, then a background
 * ImageLoadTask on a fixed pool of five threads. Each view carries two markers: its tag holds the
 * versioned key of the bitmap it shows, and a LoadingDrawable links it to its in-flight task.
 * loadImageScaled reads both markers to skip repeat requests and cancel outdated ones, and the
 * task updates them when it finishes.
 */
package com.ixneren.common.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixneren.common.LruCache;
import com.ixneren.common.android.DiskCache;
import com.ixneren.common.android.Logger2;
import com.ixneren.library.android.res.R;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps from local (FS) and remote sources, caches them locally, to memory and to disk.
 */
public class ImageLoader {
  Context appContext;
  LruCache<String, Bitmap> memoryCache;
  /**
   * Stays null when the disk cache fails to open; loading then falls back to the memory cache and
   * the source.
   */
  DiskCache diskCache;
  private ThreadPoolExecutor executor;
  
  /**
   * Appended to view tags by versionedKey; bumping it makes every existing tag stale.
   */
  private int generation = 0;
  
  public ImageLoader(
      Context context, String subPath, int memoryCacheSize) {
    appContext = context.getApplicationContext();
    try {
      diskCache = new DiskCache(appContext, subPath);
    } catch (IOException e) {
      Logger2.logError2("ImageDownloader", "Can't init disk cache: " + e.getLocalizedMessage());
    }
    memoryCache = new LruCache<String, Bitmap>(memoryCacheSize);
    executor = new ThreadPoolExecutor(5, 5, Long.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  }
  
  public void clearCache() {
    // Changing the generation makes views reload even when they show the same key, because their
    // tags no longer match.
    generation++;
    memoryCache.clear();
  }

  public void loadMediaId(long mediaId, ImageView imageView){
    loadImage(String.valueOf(mediaId), imageView);
  }
  
  public void loadLocal(String path, ImageView imageView){
    loadLocalScaled(path, imageView, 1);
  }
  
  public void loadLocalScaled(String path, ImageView imageView, float scale){
    loadImageScaled("_F_" + path, imageView, scale);
  }
  
  public void loadImage(String url, ImageView imageView) {
    loadImageScaled(url, imageView, 1);
  }

  public void loadImageScaled(final String key, final ImageView imageView, float scale) {
    Logger2.setEnabled(key != null);
    String viewTag = (String) imageView.getTag();
    // The view already shows this key from the current generation.
    if (viewTag != null && viewTag.equals(versionedKey(key))) {
      return;
    }
    ImageLoadTask oldTask = getTaskFor(imageView);
    if (oldTask != null && oldTask.source != null) {    
      if (key.equals(oldTask.source)) {
        // The same image is already being loaded.
        return;
      }

      // Cancel a previous task.
      Logger2.logError("ImageDownloader", "Cancelling async task for: " + key);
      // A different key replaces the old request: the old task is cancelled and unlinked so its
      // result cannot reach this view.
      oldTask.cancel(true);
      imageView.setTag(null);
      detachTask(imageView);
    }
    Bitmap bitmap = memoryCache.get(key);
    if (bitmap == null) {
      if (diskCache == null || !diskCache.contains(key)) {
        ImageLoadTask task = new ImageLoadTask(this, imageView, key, scale);

        // Clear the old image.
        imageView.setImageBitmap(null);
        imageView.setTag(null);

        // The placeholder drawable is what links the view to its task for getTaskFor.
        imageView.setImageDrawable(new LoadingDrawable(task));
        task.executeOnExecutor(executor);
        return;
      } else {
        try {
          // On a disk hit the file is decoded synchronously on the calling thread and the bitmap
          // is promoted to memory.
          bitmap = BitmapFactory.decodeFile(diskCache.getCachedPath(key));
          if (key != null && bitmap != null){
            memoryCache.put(key, bitmap);
          }
        } catch (OutOfMemoryError oome) {
          Logger2.logWarn("ImageDownloader", "OOM");
          imageView.setImageResource(R.drawable.gallery_missing_thumbnail);
          imageView.setTag(null);
          return;
        }
        if (bitmap == null) {
          // The cached file could not be decoded, so the image is loaded from the source again.
          ImageLoadTask task = new ImageLoadTask(this, imageView, key, scale);
          imageView.setTag(null);
          imageView.setImageDrawable(new LoadingDrawable(task));
          task.executeOnExecutor(executor);
          return;
        }
      }
    }

    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      imageView.setTag(versionedKey(key));
    }
  }
  
  final String versionedKey(String key) {
    // For key "123" in generation 2 this yields "123,2".
    return key + "," + generation;
  }

  static ImageLoadTask getTaskFor(ImageView view) {
    if (view != null) {
      Drawable drawable = view.getDrawable();
      if (drawable instanceof LoadingDrawable) {
        LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
        // Null when the view shows no placeholder or the task has already been detached.
        return loadingDrawable.getTask();
      }
    }
    return null;
  }

  static void detachTask(ImageView view) {
    if (view != null) {
      Drawable drawable = view.getDrawable();
      if (drawable instanceof LoadingDrawable) {
        LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
        loadingDrawable.clearTask();
      }
    }
  }
}
