package com.ixneren.common.android.undo;

/**
 * The image after a crop.
 */
public class CropImageState extends SizeChangeImageState {
  public CropImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
