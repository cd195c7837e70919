/*
 * Both conversions scale by the display's density factor, so they undo each other: on a 2.0
 * display, 8 dp gives 16 px and back.
 */
package com.ixneren.common.android;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DensityUtils {

  public static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static float pxToDp(Context context, float px) {
    return px / context.getResources().getDisplayMetrics().density;
  }
}
