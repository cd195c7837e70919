package com.ixneren.common.android.gallerygrid;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Represents a view holder with a max width.
 * The item view itself is the container of the row.
 */
public class RowViewHolder extends RecyclerView.ViewHolder{
  /**
   * The item view itself serves as the row container.
   */
  public ViewGroup container;
  private int width;

  public RowViewHolder(ViewGroup itemView) {
    super(itemView);
    this.container = itemView;
  }

  /**
   * Called only by RowFactory.createSizedHolder; until then the width is 0.
   */
  protected final void setWidth(int maxWidth) {
    this.width = maxWidth;
  }

  /**
   * The max width of the holder, set when the holder is created
   */
  public int getWidth() {
    return width;
  }


  public ViewGroup getContainer() {
    return container;
  }
}
