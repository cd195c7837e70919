/*
 * Row of type 1 that lays out a fixed number of equal-width cells side by side, each produced by
 * an optional CellBinder. On every bind it empties the container, inflates and sizes one view per
 * column, and only then binds each cell, so binders get views that already have their size.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Creates a row that contains multiple items each one inflated by a CellBinder
 */
public class MultiItemRow extends RowItem {

  private int columnCount;
  private int spacing = 0;
  /**
   * -1 means square cells, with height equal to the computed cell width.
   */
  private int cellHeight = -1;
  private View[] cellViews;
  private CellBinder cells[];

  public MultiItemRow(int columnCount) {
    super(1);
    this.columnCount = columnCount;
    // The column count is fixed here; setCell with an index outside 0 to columnCount - 1 throws
    // ArrayIndexOutOfBoundsException.
    cells = new CellBinder[columnCount];
  }

  /**
   * Sets the space between cells in the row, defaults to 0
   */
  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public void setCellHeight(int cellHeight) {
    this.cellHeight = cellHeight;
  }

  public void setCell(int cellIndex, CellBinder cell) {
    cells[cellIndex] = cell;
  }

  @Override
  public void bindView(RowViewHolder holderView) {
    ViewGroup containerLayout = ((ItemsViewHolder) holderView).getContainer();
    containerLayout.removeAllViews();

    cellViews = new View[columnCount];

    int maxWidth = holderView.getWidth();
    // The holder width already excludes horizontal padding; for example 984 px, 3 columns and 12
    // px spacing give (984 - 24) / 3 = 320 px per cell, with any remainder dropped by integer
    // division.
    int uniformCellWidth = (maxWidth - (columnCount -1) * spacing) / columnCount;
    // inflate layout
    for (int i = 0; i < columnCount; i++){

      CellBinder cell = cells[i];
      View cellView;

      if (cell == null){
        // An empty column gets a blank view, so later cells keep their positions.
        cellView = new View(containerLayout.getContext());
      } else {
        cellView = LayoutInflater.from(containerLayout.getContext()).inflate(cell.layoutResId, containerLayout, false);
      }

      cellViews[i] = cellView;
      containerLayout.addView(cellView);
      // The cast relies on the container being a LinearLayout, whose addView gives a blank view
      // default LinearLayout params.
      LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) cellView.getLayoutParams();

      containerParams.width = uniformCellWidth;
      if (cellHeight == -1){
        containerParams.height = uniformCellWidth;
      } else {
        containerParams.height = cellHeight;
      }

      // Spacing goes only to the left of cells after the first, so n columns use n - 1 gaps,
      // matching the width formula above.
      containerParams.setMargins(i == 0 ? 0 : spacing, 0, 0, 0);

    }

    // bind views
    for (int i = 0; i < columnCount; i++){

      CellBinder cell = cells[i];
      if (cell != null){
        cell.bindView(cellViews[i]);
      }
    }

  }

  /**
   * Computes the required size of the cell based on its input.
   */
  public static int computeCellWidth(Context context, int maxWidth, int columnCount, int spacing) {

    // Matches the bind-time width but starts from the full width, so it subtracts the padding on
    // both sides first; with 1080 px, 48 px padding, 3 columns and 12 px spacing it returns (1080
    // - 96 - 24) / 3 = 320.
    maxWidth -= RowFactory.getHorizontalPadding(context) * 2;
    // remove spacing from cells
    maxWidth -= (spacing * (columnCount - 1));

    return maxWidth / columnCount;
  }
}
