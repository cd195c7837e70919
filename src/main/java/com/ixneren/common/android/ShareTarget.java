/*
 * Custom entry for ShareDialog. It holds either label and icon resource ids, which ShareAppGrid
 * inflates into an item, or a ready-made view. name is what gets logged when the entry is chosen.
 */
package com.ixneren.common.android;

import android.view.View;

public class ShareTarget {
  
  String name;
  /**
   * A non-null view makes ShareDialog use addCustomView; otherwise it uses the resource ids.
   */
  public View view =  null;
  int labelResId;
  int iconResId;
  ShareHandler handler;
  
  public ShareTarget(String name, int labelResId, int iconResId, ShareHandler shareHandler) {
    this.name = name;
    this.labelResId = labelResId;
    this.iconResId = iconResId;
    this.handler = shareHandler;
  }
  
  public ShareTarget(String name, View view, ShareHandler shareHandler) {
    this.name = name;
    this.view = view;
    this.handler = shareHandler;
  }
}
