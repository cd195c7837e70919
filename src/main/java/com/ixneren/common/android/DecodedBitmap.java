/*
 * Pairs a decoded bitmap with the inSampleSize that produced it; only the bitmap has a public
 * getter.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;

public class DecodedBitmap {
  Bitmap bitmap;
  int sampleSize;
  public DecodedBitmap(Bitmap bitmap, int sampleSize) {
    this.bitmap = bitmap;
    this.sampleSize = sampleSize;
  }
  public Bitmap getBitmap() {
    return bitmap;
  }
}
