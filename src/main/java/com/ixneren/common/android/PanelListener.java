/*
 * Listener notified with the SlidingPanel an event concerns.
 */
package com.ixneren.common.android;

public interface PanelListener {
  public void onPanelEvent(SlidingPanel panelView);
}
