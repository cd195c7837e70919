/*
 * Row of type 4 that places caller content into a generic holder, either by moving a given
 * ViewGroup in or by inflating a layout resource, then sets click and touch handlers.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

/**
 * Creates a full row based on an input view inside a GenericViewHolder
 */
public class ViewRow extends RowItem {

  private ViewGroup content;
  private ViewRowMode mode;
  private int layoutResId;
  private OnClickListener clickListener;
  private OnTouchListener touchListener;

  public ViewRow(ViewGroup content) {
    super(4);
    this.content = content;
    mode = ViewRowMode.VIEWGROUP;

  }

  @Override
  public void bindView(RowViewHolder holder) {
    GenericViewHolder vh = (GenericViewHolder) holder;
    ViewGroup containerLayout = vh.getContainer();

    // The container is emptied on each bind because a recycled holder may still hold another row's
    // content.
    containerLayout.removeAllViews();
    if (mode == ViewRowMode.RESOURCE){
      LayoutInflater.from(containerLayout.getContext()).inflate(layoutResId, containerLayout);
    } else {
      // Android allows a view only one parent and throws if it already has one, so the content is
      // first detached from wherever it was last shown.
      ViewGroup oldParent = (ViewGroup) content.getParent();
      if (oldParent != null){
        oldParent.removeView(content);
      }
      containerLayout.addView(content);
    }

    // Handlers are set on every bind, null ones included, which clears any left from an earlier
    // row.
    vh.getContainer().setClickable(clickListener != null);
    vh.getContainer().setOnClickListener(clickListener);
    vh.getContainer().setOnTouchListener(touchListener);
  }
}
