package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;

/**
 * evicted is true only when the LRU dropped the entry to make space.
 */
public interface EvictionListener {
  /**
   * Called for entries that have been evicted or removed. This method is invoked when
   * a value is evicted to make space, by a put or a resize or manually removed by
   * remove(Object).
   */
  void onEvicted(boolean evicted, String key, Bitmap bitmap);
}
