/*
 * Holder for type 1 rows; MultiItemRow refills its container with cells on every bind.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

public class ItemsViewHolder extends RowViewHolder {
  public ItemsViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
  }
}
