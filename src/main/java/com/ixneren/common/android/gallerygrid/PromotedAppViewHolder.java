/*
 * Holds the icon, name and description views, found once in an inflated promoted-app row, so each
 * bindView call can reach them without searching the layout again.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.resources.common.library.IdRes;

public class PromotedAppViewHolder extends RowViewHolder {
  private ImageView iconView;
  private TextView nameView;
  private TextView descriptionView;


  /**
   * The view must contain children with the icon, name and description ids; if one is missing, the
   * matching getter returns null.
   */
  public PromotedAppViewHolder(ViewGroup view) {
    super(view);
    iconView = (ImageView) view.findViewById(IdRes.icon);
    nameView = (TextView) view.findViewById(IdRes.name);
    descriptionView = (TextView) view.findViewById(IdRes.description);
  }

  public ImageView getIconView() {
    return iconView;
  }

  public TextView getNameView() {
    return nameView;
  }

  public TextView getDescriptionView() {
    return descriptionView;
  }

}
