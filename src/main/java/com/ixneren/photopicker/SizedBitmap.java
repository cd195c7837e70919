/*
 * Groups a bitmap with a width and height as plain fields.
 */
package com.ixneren.photopicker;

import android.graphics.Bitmap;

class SizedBitmap {
  Bitmap bitmap;
  int width;
  int height;
}
