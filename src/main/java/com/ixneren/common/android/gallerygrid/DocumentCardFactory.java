/*
 * Builds holders for row type 6 by inflating the document card layout without attaching it,
 * leaving attachment to the RecyclerView.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.gallery.res.LayoutRes;

public class DocumentCardFactory extends RowFactory {
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_document_card, parent, false);

    return new DocumentCardViewHolder((ViewGroup) holderView);
  }
}
