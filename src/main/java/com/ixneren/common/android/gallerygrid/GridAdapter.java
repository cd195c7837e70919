/*
 * Adapter behind ContentGridView that maps each RowItem to a view type id, asks that type's
 * factory for a width-sized holder, and lets the row bind itself. After the row binds, it applies
 * layout shared by all rows: vertical padding taken from the grid view and the row's own top
 * margin.
 */
package com.ixneren.common.android.gallerygrid;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter {
  final ContentGridView gridView;
  /**
   * Package visible so ContentGridView.setRow can edit it directly, which then has to notify the
   * adapter itself.
   */
  List<RowItem> rows = new ArrayList<>();

  public GridAdapter(ContentGridView contentGridView) {
    super();
    gridView = contentGridView;
  }

  public RowViewHolder createHolder(ViewGroup parent, int viewType){
    // viewType comes from getItemViewType, so it is the id of the row's registered type.
    return RowTypes.get(viewType).getFactory().createSizedHolder(parent);
  }

  public void bindHolder(RowViewHolder holder, int position){
    RowItem rowItem = rows.get(position);
    rowItem.bindView(holder);
    ViewGroup container = holder.getContainer();

    // Only top and bottom padding are replaced; the left and right padding set by
    // createSizedHolder are kept.
    container.setPadding(container.getPaddingLeft(), gridView.getPaddingTop(), container.getPaddingRight(), gridView.getPaddingBottom());
    // The cast holds because the container is a direct child of the RecyclerView; the margins are
    // changed on the existing params object.
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
    layoutParams.setMargins(layoutParams.leftMargin, rowItem.getTopMargin() ,layoutParams.rightMargin, layoutParams.bottomMargin);

    // A row's click action, if it has one, is run on every bind of that row.
    ClickAction clickAction = rowItem.getClickAction();
    if (clickAction != null){
      clickAction.run();
    }
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Rows of the same type share recycled holders because the type id is used as the view type.
    return rows.get(position).getType().getTypeId();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder,
      int position) {
    bindHolder((RowViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return createHolder(parent, viewType);
  }
  public void setItems(List<RowItem> items){
    rows.clear();
    rows.addAll(items);
    notifyDataSetChanged();
  }
}
