/*
 * Holder for header rows that looks up the title text and the more view once at creation, so
 * TitleRow can set them on each bind without searching the view tree.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.common.gallery.res.IdRes;

public class HeaderViewHolder extends RowViewHolder {

  private TextView titleView;
  private View moreView;

  public HeaderViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
    titleView = viewGroup.findViewById(IdRes.title);
    moreView = viewGroup.findViewById(IdRes.more);
  }

  public TextView getTitleView() {
    return titleView;
  }

  public View getMoreView() {
    return moreView;
  }
}
