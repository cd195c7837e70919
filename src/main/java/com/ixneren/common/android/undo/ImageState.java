package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * A state whose image is a bitmap kept in the editor's bitmap store under an id, shown with a
 * frame.
 */
public class ImageState implements UndoState, Proguard.Keep {
  private String bitmapId;
  private String frameId;

  public ImageState(String bitmapId, String frameId) {
    this.bitmapId = bitmapId;
    this.frameId = frameId;
  }

  public String getBitmapId() {
    return bitmapId;
  }

  public String getFrameId() {
    return frameId;
  }
}
