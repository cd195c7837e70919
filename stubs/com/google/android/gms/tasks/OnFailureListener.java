// Stand-in for Google Play services tasks, which can't be had here; only the members the project calls.
package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task failure callback.
 */
public interface OnFailureListener {
  void onFailure(Exception exception);
}
