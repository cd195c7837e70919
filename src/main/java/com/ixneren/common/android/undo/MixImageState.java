package com.ixneren.common.android.undo;

/**
 * An image state saved under its own type name in documents.
 */
public class MixImageState extends ImageState {
  public MixImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
