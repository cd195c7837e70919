/*
 * Row item that shows an app's icon bitmap, title and description in a PromotedAppViewHolder, and
 * passes row clicks on to an outside listener when one is set. bindView fills the holder's views
 * and sets whether the container can be clicked, so setClickListener must be called before binding
 * for that bind to pick it up.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Bitmap;
import android.view.View;

public class PromotedAppItem extends RowItem implements View.OnClickListener {
  private Bitmap image;
  private String title;
  private String description;
  private View.OnClickListener clickListener = null;

  public PromotedAppItem(Bitmap image, String title, String description) {
    super(5);
    this.image = image;
    this.title = title;
    this.description = description;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void bindView(RowViewHolder holder) {
    PromotedAppViewHolder appHolder = (PromotedAppViewHolder) holder;
    appHolder.getIconView().setImageBitmap(image);
    appHolder.getNameView().setText(title);
    appHolder.getDescriptionView().setText(description);
    // With no listener the row is made non-clickable and any handler is removed, so a holder bound
    // earlier to a clickable item does not keep that item's handler.
    if (clickListener==null) {
      appHolder.container.setClickable(false);
      appHolder.container.setOnClickListener(null);
    } else {
      appHolder.container.setClickable(true);
      appHolder.container.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }

}
