/*
 * Row item that binds its RatingListener field into a RateViewHolder; the holder passed to
 * bindView must be a RateViewHolder or the cast throws.
 */
package com.ixneren.common.android.gallerygrid;

public class PromotedAppsSection extends RowItem {
  private RatingListener items;

  @Override
  public void bindView(RowViewHolder holder) {
    RateViewHolder rateViewHolder = (RateViewHolder) holder;
    rateViewHolder.setListener(items);
  }

  protected PromotedAppsSection() {
    super(2);
  }

}
