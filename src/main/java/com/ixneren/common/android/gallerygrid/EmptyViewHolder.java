/*
 * Holder with no extra views, used for spacer rows of type 3.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

public class EmptyViewHolder extends RowViewHolder {
  public EmptyViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
  }
}
