/*
 * Turns the SectionedImageGridView's row list into views, choosing by each row's type. Type 0 is a
 * section header, 1 is a single large item, and 2 is a horizontal row of up to grid.columns square
 * cells. Item views come from the grid's viewAdapter. Each grid cell gets the grid's item click
 * listener and carries its item as the tag.
 */
package com.ixneren.common.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class SectionedImageGridAdapter extends BaseAdapter {

  final SectionedImageGridView grid;
  
  SectionedImageGridAdapter(SectionedImageGridView grid) {
    this.grid = grid;
  }
  
  @Override
  public int getCount() {
    return grid.rows.size();
  }

  @Override
  public int getViewTypeCount() {
    // Must cover every row type value; 0, 1 and 2 match the cases in getView, and getItemViewType
    // returns the row's type directly.
    return 3;
  }
  
  @Override
  public int getItemViewType(int position) {
    return grid.rows.get(position).type;
  }
  
  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView,
      ViewGroup parent) {
    switch (grid.rows.get(position).type) {
    case 1:
      return getImageView(position, convertView);
    case 2:
      return getRowView(position, convertView);
    case 0:
      return getHeaderView(convertView);
    default:
      return null;
    }
  }
 
  
  private View getHeaderView(View convertView) {
    return grid.viewAdapter.getHeaderView(convertView);
  }
  
  /**
   * Big image view.
   */
  private View getImageView(int position, View convertView) {
    // For a single-item row, start is that item's index in the grid's image list.
    int index = grid.rows.get(position).start;
    return grid.viewAdapter.getItemView(index, convertView);
  }
  
  /**
   * Get a row in a grid (multiple columns).
   */
  private View getRowView(int position, View convertView) {
    LinearLayout rv = (LinearLayout)convertView;
    // A recycled row built for a different column count is emptied and rebuilt, for example after
    // the grid switched from 3 to 4 columns.
    if (rv != null && rv.getChildCount() != grid.columns) {
      rv.removeAllViews();
      rv = null;
    }
    if (rv == null) {
      rv = new LinearLayout(grid.getContext());
      // Row height and each cell's width and height are all grid.imageSize, so cells are square.
      rv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid.imageSize));
      rv.setOrientation(LinearLayout.HORIZONTAL);
      for (int i = 0; i < grid.columns; i++) {
        FrameLayout cell = new FrameLayout(grid.getContext());
        rv.addView(cell, new LinearLayout.LayoutParams(grid.imageSize, grid.imageSize));
        cell.setOnClickListener(grid.itemClickListener);
      }
    }
    
    GridRow row = grid.rows.get(position);
    int index = row.start;
    
    for (int i = 0; i < grid.columns; i++) {
      FrameLayout cell = (FrameLayout)rv.getChildAt(i);
      // Cells past row.count are hidden with GONE and their tag is cleared; for example, a last
      // row holding 2 items in a 4-column grid hides cells 2 and 3.
      if (i < row.count) {
        int imageIndex = index + i;
        cell.setTag((Keyed) grid.images.get(imageIndex));
        cell.setVisibility(View.VISIBLE);
        View view = cell.getChildAt(0);
        View itemView = grid.viewAdapter.getItemView(imageIndex, view, cell);
        // The cell's first child is offered for reuse; the cell's content is replaced only when
        // the provider returns a different view.
        if (itemView != view) {
          cell.removeAllViews();
          cell.addView(itemView);
        }
      } else {
        cell.setTag(null);
        cell.setVisibility(View.GONE);
      }
    }
    return rv;
  }

}
