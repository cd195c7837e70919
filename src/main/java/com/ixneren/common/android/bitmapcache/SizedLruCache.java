/*
 * Measures each cached bitmap by its byte count, so the LRU limit is a byte budget, and forwards
 * every removal, eviction or replacement to one optional listener.
 */
package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.TextUtils;

public class SizedLruCache extends android.support.v4.util.LruCache<String, Bitmap> {
  private EvictionListener listener;
  
  public SizedLruCache(int maxSizeInBytes) {
    super(maxSizeInBytes);
  }
  
  public void setEvictionListener(EvictionListener listener) {
    this.listener = listener;
  }
  
  @Override
  protected int sizeOf(String key, Bitmap value) {
    // LruCache needs this size to stay the same while an entry is cached, since it subtracts the
    // same value on removal.
    return bytesOf(key, value);
  }
  
  @Override
  protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    notifyRemoved(evicted, key, oldValue, newValue);
  }
  
  protected int bytesOf(String path, Bitmap bitmap) {
    return BitmapHelper.getBitmapByteCount(bitmap);
  }
  
  protected void notifyRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    Logger2.logError(MemoryCache.TAG, "Entry " + (evicted ? "evicted: " : "removed: ") + key + " current memory consumption: " + TextUtils.formatBytes(size()));
    if (listener != null) {
      // Only the old value is passed on, so a listener cannot tell a replacement by put from a
      // plain removal; both arrive with evicted false.
      listener.onEvicted(evicted, key, oldValue);
    }
  }
}
