/*
 * Holder for document card rows that finds its image, actions container and title views once, when
 * the holder is created, so binding need not search the view tree.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.gallery.res.IdRes;

public class DocumentCardViewHolder extends RowViewHolder {

  private ImageView image;
  private ViewGroup actionsContainer;
  private TextView title;

  public DocumentCardViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
    image = viewGroup.findViewById(IdRes.image);
    actionsContainer = viewGroup.findViewById(IdRes.actions_container);
    title = viewGroup.findViewById(IdRes.title);
  }
}
