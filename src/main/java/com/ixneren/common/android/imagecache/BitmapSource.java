/*
 * Adapts an Android Bitmap to the PixelSource interface by passing width, height and per-pixel
 * reads straight to the wrapped bitmap, which it holds by reference.
 */
package com.ixneren.common.android.imagecache;

import android.graphics.Bitmap;

import com.ixneren.common.image.PixelSource;

/**
 * 
 * Wraps Bitmap as PixelSource interface.
 */
public class BitmapSource implements PixelSource {
  private Bitmap bitmap;
  
  public BitmapSource(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }

  @Override
  public int getPixel(int x, int y) {
    return bitmap.getPixel(x, y);
  }

}
