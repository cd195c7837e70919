/*
 * Receives ShareAppGrid clicks: a resolved activity by package and class, or a custom item by
 * index.
 */
package com.ixneren.common.android;

public interface ShareAppGridListener {
  public void onActivityClicked(String packageName, String className);
  public void onCustomItemClicked(int itemNumber);
}
