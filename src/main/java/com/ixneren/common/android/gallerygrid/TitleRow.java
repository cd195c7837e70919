/*
 * Header row of type 0 that shows a title and, optionally, a more view, and makes the whole row
 * clickable only while a listener is set.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.View.OnClickListener;

public class TitleRow extends RowItem implements OnClickListener {
  private boolean visible = true;
  private String text;
  private OnClickListener clickListener = null;
  private View boundView;

  public TitleRow(String text, boolean visible) {
    super(0);
    this.text = text;
    this.visible = visible;
  }

  /**
   * Sets a click listener similar to View.setOnClickListener; while it is set the row is clickable
   */
  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void bindView(RowViewHolder holder) {
    HeaderViewHolder vh = (HeaderViewHolder) holder;
    vh.getTitleView().setText(text);
    // A hidden more view is GONE, so it takes no space in the header.
    vh.getMoreView().setVisibility(visible ? View.VISIBLE : View.GONE);

    // Both branches set clickability and the handler, because a recycled holder may still carry
    // them from another header row.
    if (clickListener == null){
      vh.getContainer().setClickable(false);
      vh.getContainer().setOnClickListener(null);
    } else {
      vh.getContainer().setClickable(true);
      vh.getContainer().setOnClickListener(this);

    }

    boundView = vh.getContainer();
  }


  @Override
  public void onClick(View v) {
    // The listener is read at click time, so a listener cleared after binding makes taps do
    // nothing.
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }
}
