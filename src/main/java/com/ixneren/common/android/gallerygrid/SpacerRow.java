/*
 * Row of type 3 that shows an empty holder with a given minimum height, in pixels as passed to
 * setMinimumHeight.
 */
package com.ixneren.common.android.gallerygrid;

public class SpacerRow extends RowItem {

  private int minHeight;

  public SpacerRow(int minHeight) {
    super(3);
    this.minHeight = minHeight;
  }

  @Override
  public void bindView(RowViewHolder holder) {
    ((EmptyViewHolder) holder).getContainer().setMinimumHeight(minHeight);
  }
}
