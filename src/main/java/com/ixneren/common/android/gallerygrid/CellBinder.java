package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

/**
 * A cell binder is responsible for binding a view to data
 */
public class CellBinder {
  /**
   * Inflated by MultiItemRow with the row container as parent.
   */
  int layoutResId;
  private OnClickListener clickListener = null;
  private OnLongClickListener longClickListener = null;

  public CellBinder(int layoutResId){
    this.layoutResId = layoutResId;
  }

  /**
   * Sets a click listener similar to View.setOnClickListener; while it is set the cell is clickable
   */
  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Binds the data to the given view
   */
  protected void bindView(View holderView) {
    holderView.setOnClickListener(clickListener);
    holderView.setOnLongClickListener(longClickListener);
    // Must come after the setters, since setOnClickListener turns clickable on; otherwise a null
    // listener would still leave the view clickable.
    holderView.setClickable(clickListener != null);
  }
}
