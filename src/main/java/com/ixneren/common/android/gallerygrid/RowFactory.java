/*
 * Base for per-type holder builders: subclasses inflate a holder, and createSizedHolder adds
 * horizontal padding that depends on orientation and records the width left for content.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.DensityUtils;

public abstract class RowFactory {

  public abstract RowViewHolder createHolder(ViewGroup parent);

  /**
   * Final so every holder built through it gets the same padding; for example a 1080 px parent
   * with 48 px padding per side stores a width of 1080 - 96 = 984 px.
   */
  public final RowViewHolder createSizedHolder(ViewGroup parent){
    RowViewHolder holder = createHolder(parent);
    int maxWidth = parent.getWidth();

    View container = holder.getContainer();
    int padding = getHorizontalPadding(parent.getContext());
    container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
    maxWidth -= padding * 2;
    holder.setWidth(maxWidth);

    return holder;
  }

  public static int getHorizontalPadding(Context context) {
    boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    // 48 dp per side in landscape and 16 dp otherwise, converted to pixels.
    return (int)DensityUtils.dpToPx(context, isLandscape ? 48 : 16);
  }
}
