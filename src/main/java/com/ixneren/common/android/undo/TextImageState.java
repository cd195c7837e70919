package com.ixneren.common.android.undo;

/**
 * An image state saved under its own type name in documents.
 */
public class TextImageState extends ImageState {
  public TextImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
