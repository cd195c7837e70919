/*
 * Wraps a byte-sized LRU cache of bitmaps whose capacity is fixed at creation as a fraction of
 * available memory. put keeps an existing entry for a key instead of replacing it. trimToSize
 * shrinks the cache by a requested number of bytes. Removals and evictions reach any listener set
 * on the wrapped cache.
 */
package com.ixneren.common.android.bitmapcache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.TextUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MemoryCache {
  static final String TAG = MemoryCache.class.getSimpleName();
  private SizedLruCache cache;
  
  public MemoryCache(int maxSizeInBytes) {
    cache = new SizedLruCache(maxSizeInBytes);
  }
  
  public void setEvictionListener(EvictionListener listener) {
    cache.setEvictionListener(listener);
  }
  
  public static MemoryCache create(double memoryFraction) {
    // For example, 200 MB available and a fraction of 0.25 give a 50 MB cache; the cast truncates.
    int size = (int)(ActivityViews.getAvailableMemory() * memoryFraction);
    Logger2.logError(TAG, "Create bitmap memory cache with size: " + TextUtils.formatBytes(size));
    return new MemoryCache(size);
  }
  
  public void put(String key, Bitmap bitmap) {
    // Checking first keeps the cached bitmap, which avoids a removal callback for a replaced
    // value; the get also marks the entry as recently used.
    if(get(key) == null) {
      cache.put(key, bitmap);
    }
  }
  
  public Bitmap get(String key) {
    return cache.get(key);
  }
  
  public void remove(String key) {
    cache.remove(key);
  }
  
  public int size() {
    return cache.size();
  }
  
  public void evictAll() {
    cache.evictAll();
  }
  
  /** Clears only the memory cache, not the files behind it. */
  public void clear() {
    Logger2.logInfo();
    // Iterates a snapshot copy so removals do not change the map being walked; each removal
    // reports evicted false.
    for (String key : cache.snapshot().keySet()) {
      cache.remove(key);
    }
  }
  
  public void trimToSize(int maxSize) {
    final int currentSize = cache.size();
    
    // The target is the current size minus the needed bytes: with 30 MB cached and 8 MB needed,
    // the cache is trimmed to 22 MB. If the need exceeds the current size, the target is negative
    // and entries are evicted until the cache is empty.
    final int newSizeInBytes = currentSize - maxSize;
    
    Logger2.logError(TAG, String.format("Current size: %s, needed: %s, newSizeInBytes: %s", TextUtils.formatBytes(currentSize),
                         TextUtils.formatBytes(maxSize), TextUtils.formatBytes(newSizeInBytes)));
    cache.trimToSize(newSizeInBytes);
  }
}
