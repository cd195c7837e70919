package com.ixneren.common.android.undo;

/**
 * An image state saved under its own type name in documents.
 */
public class DrawImageState extends ImageState {
  public DrawImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
