/*
 * Callback that receives a selected position as its only argument.
 */
package com.ixneren.photopicker;

public interface OnPositionSelectedListener {
  void onPositionSelected(int n);
}
