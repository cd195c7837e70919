/*
 * Builds holders for row type 1, used by MultiItemRow, from the items layout, whose root
 * MultiItemRow fills with cells as a LinearLayout.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.gallery.res.LayoutRes;

public class ItemsRowFactory extends RowFactory {
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_items, parent, false);

    return new ItemsViewHolder((ViewGroup) holderView);
  }
}
