/*
 * Builds holders for row type 4, used by ViewRow, from the generic row layout, whose root must be
 * a ViewGroup to receive the row's content.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.gallery.res.LayoutRes;

class GenericRowFactory extends RowFactory {
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderLayout = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_generic_layout, parent, false);
    return new GenericViewHolder((ViewGroup) holderLayout);
  }
}
