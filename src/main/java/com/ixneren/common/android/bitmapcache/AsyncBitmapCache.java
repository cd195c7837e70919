/*
 * Adds write-back to the bitmap store: bitmaps that the memory cache evicts for space are saved to
 * disk on the given executor. clear empties memory at once and the disk cache in the background.
 */
package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixneren.common.android.Logger2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class AsyncBitmapCache extends BitmapStore {
  static final String TAG = AsyncBitmapCache.class.getSimpleName();
  
  public AsyncBitmapCache(double memoryFraction, String rootDir, final Executor executor) {
    super(memoryFraction, rootDir);
    
    memoryCache.setEvictionListener(new EvictionListener() {
      @Override
      public void onEvicted(boolean evicted, String key, Bitmap bitmap) {
        // Removals by remove or clear arrive with evicted false and are not saved. evictAll does
        // evict, so clearMemory saves each bitmap.
        if (evicted) {
          Logger2.logError(TAG, "Bitmap evicted: " + key + " storing it to disk swap.");
          saveToStorage(key, bitmap, executor);
        }
      }
    });
  }
  
  public void clear(ExecutorService executor) {
    Logger2.logInfo();
    memoryCache.clear();
    new AsyncTask<Void,Void,Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        diskCache.clear();
        return null;
      }
    }.executeOnExecutor(executor);
  }
}
