/*
 * Notified with the tab bar and the position of the newly selected tab.
 */
package com.ixneren.common.android;

public interface TabSelectionListener {
  public void onTabSelected(SlidingTabBar slidingTabBar, int tabPosition);
}
