package com.ixneren.common.android.undo;

/**
 * An image state saved under its own type name in documents.
 */
public class StickerImageState extends ImageState {
  public StickerImageState(String bitmapId, String frameId) {
    super(bitmapId, frameId);
  }
}
