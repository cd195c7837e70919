/*
 * Inflates the promoted-app row layout and wraps it in a PromotedAppViewHolder for PromotedAppItem
 * to bind.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.resources.common.library.LayoutRes;

public class PromotedAppViewHolderFactory extends RowFactory {

  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    // Passing parent with false applies the parent's layout params without attaching the view to
    // parent yet.
    View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.gallery_row_promoted_app, parent, false);
    return new PromotedAppViewHolder((ViewGroup) view);
  }

}
