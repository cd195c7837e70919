/*
 * Builds holders for row type 2 from the rating layout; RateViewHolder wires the layout's text and
 * buttons as soon as it is created.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.gallery.res.LayoutRes;

public class RateRowFactory extends RowFactory{
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_rate, parent, false);

    return new RateViewHolder((ViewGroup) holderView);
  }
}
