package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import com.ixneren.common.ProgressCallback;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Two-level store: an LRU memory cache in front of a disk cache, both keyed by random strings.
 */
public class BitmapStore {
  static final String TAG = BitmapStore.class.getSimpleName();
  
  protected MemoryCache memoryCache;
  protected DiskCache diskCache;
  
  /**
   * @param memoryFraction the fraction (out of max available memory) to use for the memory cache
   * @param rootDir the disk directory where to store disk cache
   */
  public BitmapStore(double memoryFraction, String rootDir) {
    memoryCache = MemoryCache.create(memoryFraction);
    diskCache = new DiskCache(rootDir);
  }
  
  public void remove(String key){
    memoryCache.remove(key);
    diskCache.remove(key);
  }
  
  public void clearMemory(){
    memoryCache.evictAll();
  }
  
  /**
   * Get bitmap for key in memory cache. Otherwise, loads it from disk on the executor and
   * passes it (or null on failure) to the callback when done.
   */
  public void load(final String key, Executor executor, final SizeResolver sizeResolver, final ProgressCallback<Bitmap> callback) {
    // On a memory hit the callback runs synchronously before load returns. On a miss it runs later
    // from onPostExecute on the main thread.
    Bitmap bitmap = getFromMemory(key);
    if (bitmap != null) {
      Logger2.logError(TAG, "Loaded from memory: " + key);
      callback.onProgress(bitmap);
      return;
    }
    
    new AsyncTask<Void,Void,Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
          // The sample size only affects the image-decoding branch. SRBF files are read at full
          // size.
          int sampleSize = sizeResolver.resolve(pathFor(key));
          bitmap = loadFromDisk(key, sampleSize);
        } catch (Exception e) {
          Logger2.logError(TAG, "error loading bitmap from disk: " + key, e);
        }
        return bitmap;
      }
      
      @Override
      protected void onPostExecute(Bitmap bitmap) {
        callback.onProgress(bitmap);
      }
    }.executeOnExecutor(executor);
  }
  
  /**
   * Stores a bitmap in the cache. Also saves it to storage
   * @param executor executor to use for storage
   * @return bitmap key in memory cache and in storage
   */
  public String put(Bitmap bitmap, Executor executor) {
    final String key = DiskCache.randomKey();
    Logger2.logWarn(key);
    
    // The bitmap goes into memory first, so load can hit immediately while the disk write is still
    // pending.
    memoryCache.put(key, bitmap);
    Logger2.logError(TAG, "Cached bitmap to memory: " + key + " cache size: " + TextUtils.formatBytes(memoryCache.size()));
    
    saveToStorage(key, bitmap, executor);
    return key;
  }
  
  protected void saveToStorage(final String key, final Bitmap bitmap, Executor executor) {
    // perform operation in a background executor
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String pathOfSaved = null;
        try {
          // The file is usually already written at put time, so a later eviction skips rewriting
          // it.
          if (diskCache.contains(key)) {
            Logger2.logError(TAG, "storage already contains: " + key + ", skipping save.");
          } else {
            Logger2.logError(TAG, "Saving bitmap to storage: " + key);
            
            int neededMemory = BitmapHelper.getBitmapByteCount(bitmap);
            // Trims the memory cache before BitmapFiles.write allocates a buffer the size of the
            // bitmap.
            ensureAvailableMemory(neededMemory);
            
            diskCache.put(key, bitmap);
            
            pathOfSaved = key;
          }
        } catch (Throwable e) {
          Logger2.logError(TAG, "error saving undo bitmap: ", e);
        }
        return pathOfSaved;
      }
    }.executeOnExecutor(executor);
  }
  
  /**
   * Ensures that at least neededMemory is available.
   */
  public void ensureAvailableMemory(int neededMemory) {    
    long availableBytes = ActivityViews.getAvailableMemory();
    
    if (availableBytes < neededMemory) {
      Logger2.logError(TAG, String.format("Ensuring available memory. needed %s, available: %s, evicting entries.", 
                       TextUtils.formatBytes(neededMemory), TextUtils.formatBytes(availableBytes)));
      // This frees about neededMemory bytes from the cache. Evicted entries go to the listener,
      // which in AsyncBitmapCache saves them to disk.
      memoryCache.trimToSize(neededMemory);
    }
  }
  
  /** retrieves a bitmap from memory cache */
  private Bitmap getFromMemory(String key) {
    return memoryCache.get(key);
  }
  
  /** retrieves a bitmap from disk cache */
  private Bitmap loadFromDisk(String key, int sampleSize) throws IOException {
    Logger2.logError(TAG, "Loading from disk: " + key);
    String diskPath = pathFor(key);
    Bitmap bitmap = null;
    
    try {
      if (BitmapFiles.exists(diskPath)) {
        // Twice the byte count, because the raw byte array and the Bitmap built from it are alive
        // at the same time.
        ensureAvailableMemory(2 * BitmapFiles.readHeader(diskPath).byteCount);
        bitmap = BitmapFiles.read(diskPath);
      } else {
        // Non-SRBF files, such as those rewritten by compressAll, are decoded as images. For
        // example, 1000x800 is estimated at 3,200,000 bytes.
        Point dim = BitmapHelper.getImageSize(diskPath);
        
        // approximate the size assuming 4 bytes per pixel
        int bitmapBytes = dim.x * dim.y * 4;
        ensureAvailableMemory(bitmapBytes);
        
        bitmap = BitmapHelper.loadImageFromPath(diskPath, sampleSize, 1).getBitmap();
      }
      // The loaded bitmap is cached again. MemoryCache.put skips it if the key is already present.
      memoryCache.put(key, bitmap);
      
    } catch (OutOfMemoryError oom) { 
      // handled by returning null
      Logger2.logError(TAG, "Oom: ", oom);
      // The null is passed by load to the callback.
      return null;
    }
    
    return bitmap;
  }
  
  final String pathFor(String key) {
    return diskCache.pathFor(key);
  }
  
  /**
   * Checks only for the disk file. An entry held only in memory reports false.
   */
  public boolean contains(String key) {
    String diskPath = pathFor(key);
    return new File(diskPath).exists();
  }
}
