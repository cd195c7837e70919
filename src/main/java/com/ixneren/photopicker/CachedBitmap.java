/*
 * Holds a bitmap with its key, optional thumbnail, size limit and creation and last-use
 * timestamps.
 */
package com.ixneren.photopicker;

import android.graphics.Bitmap;

class CachedBitmap {
  public CachedBitmap(String key, Bitmap bitmap, int maxSize) {
    this.key = key;
    this.bitmap = bitmap;
    this.maxSize = maxSize;
  }
  
  String key;
  Bitmap bitmap;
  Bitmap thumbnail;
  long lastUsedTime;
  long createdTime;
  int maxSize;
}
