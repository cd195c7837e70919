package com.ixneren.imagefilters;

/**
 * interface for the callback on the bitmaps allocation
 */
interface OnBitmapsAllocatedListener {
  /**
   * Called after each successful load, once both bitmaps exist.
   */
  void onBitmapsAllocated();
}
