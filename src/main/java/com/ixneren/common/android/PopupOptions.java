/*
 * Mutable holder for popup settings: context, anchor view, text, bitmap, offset, visibility,
 * callback and listener. Defaults are empty text, no anchor or bitmap, zero offset and visible.
 * Only text, anchor and visibility have setters.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class PopupOptions {
  Context context;
  View anchorView = null;
  String text = "";
  Bitmap bitmap = null;
  int offset = 0;
  boolean visible = true;
  PanelCallback callback = null;
  PanelListener listener = null;
  private boolean pending = false;

  public PopupOptions(Context context) {
    this.context = context;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setAnchorView(View anchorView) {
    this.anchorView = anchorView;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
