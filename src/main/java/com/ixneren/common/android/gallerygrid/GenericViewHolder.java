/*
 * Holder for type 4 rows; ViewRow refills its container on each bind.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

public class GenericViewHolder extends RowViewHolder {

  public GenericViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
  }
}
