/*
 * Holder for type 7 native ad rows, with no extra views.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

public class NativeAdViewHolder extends RowViewHolder{
  public NativeAdViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
  }
}
