package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task failure callback.
 */
public interface OnFailureListener {
  void onFailure(Exception exception);
}
