// Stand-in for Google Play services vision (com.google.android.gms.vision), written from the
// calls this program makes; not the vendor's code.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of type T in a frame, keyed by item id.
 */
public abstract class Detector<T> {
  public abstract SparseArray<T> detect(Frame frame);

  public boolean isOperational() {
    return true;
  }

  public void release() {
  }
}
