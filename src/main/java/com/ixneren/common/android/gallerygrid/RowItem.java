package com.ixneren.common.android.gallerygrid;

/**
 * Represents a single row in the ContentGridView
 */
public abstract class RowItem {
  private RowType rowType;
  private int topMargin = 0;
  private ClickAction clickAction = null;

  /**
   * The id is resolved once; it must already be registered, or getType() returns null and the
   * adapter fails.
   */
  public RowItem(int type){
    rowType = RowTypes.get(type);
  }

  public abstract void bindView(RowViewHolder holderView);

  public RowType getType() {
    return rowType;
  }

  /**
   * The top margin of this row, default is 0
   */
  public void setTopMargin(int topMargin) {
    this.topMargin = topMargin;
  }

  /**
   * The top margin of this row, default is 0
   */
  public int getTopMargin() {
    return topMargin;
  }

  /**
   * When not null, GridAdapter runs it on every bind of this row.
   */
  ClickAction getClickAction() {
    return clickAction;
  }
}
