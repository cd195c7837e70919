/*
 * Callback invoked with the SlidingPanel an action concerns.
 */
package com.ixneren.common.android;

public interface PanelCallback {
  public void onPanelAction(SlidingPanel panelView);
}
