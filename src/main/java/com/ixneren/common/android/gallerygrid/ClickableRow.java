/*
 * Row of type 8 whose whole container forwards clicks to an optional listener, and which is made
 * non-clickable with no click handler while no listener is set.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.View.OnClickListener;

public class ClickableRow extends RowItem implements OnClickListener {

  private OnClickListener clickListener = null;

  public ClickableRow() {
    super(8);
  }

  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void bindView(RowViewHolder holder) {
    // The listener is read again at click time in onClick, so replacing it with another non-null
    // listener takes effect without rebinding.
    if (clickListener == null){
      holder.getContainer().setClickable(false);
      holder.getContainer().setOnClickListener(null);
    } else {
      holder.getContainer().setClickable(true);
      holder.getContainer().setOnClickListener(this);

    }
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }
}
