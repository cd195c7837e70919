package com.ixneren.common.android.undo;

/**
 * An image state after an edit that changed the image's size.
 */
public abstract class SizeChangeImageState extends ImageState {
  public SizeChangeImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
