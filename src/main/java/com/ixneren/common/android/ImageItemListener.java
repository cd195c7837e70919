/*
 * Callback for a selected keyed image item, with or without the view that was tapped.
 */
package com.ixneren.common.android;

import android.view.View;

public interface ImageItemListener {
  public void onItemSelected(Keyed imageItem, View view);
  public void onItemSelected(Keyed imageItem);
}
