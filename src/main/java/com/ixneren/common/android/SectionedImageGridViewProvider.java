/*
 * Supplies header and item views to SectionedImageGridAdapter, given a convertView to reuse; the
 * three-argument form fills grid cells.
 */
package com.ixneren.common.android;

import android.view.View;

public interface SectionedImageGridViewProvider {
  View getHeaderView(View convertView);
  View getItemView(int position, View convertView);
  View getItemView(int position, View convertView, View parent);
}
