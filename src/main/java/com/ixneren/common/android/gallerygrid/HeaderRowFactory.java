/*
 * Builds holders for row type 0, used by TitleRow, from the header layout, which must contain the
 * title and more views that HeaderViewHolder looks up.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.gallery.res.LayoutRes;

public class HeaderRowFactory extends RowFactory {
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_header, parent, false);

    return new HeaderViewHolder((ViewGroup) holderView);
  }
}
