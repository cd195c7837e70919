/*
 * Vertical RecyclerView that owns one GridAdapter and shows a list of RowItem rows, each drawn by
 * a holder from its row type's factory.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

public class ContentGridView extends RecyclerView {
  private GridAdapter adapter;

  public ContentGridView(Context context) {
    super(context);
    // The adapter must exist before setup, which attaches it to the view; each constructor keeps
    // this order.
    adapter = new GridAdapter(this);
    setup(context);
  }

  public ContentGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    adapter = new GridAdapter(this);
    setup(context);
  }

  public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    adapter = new GridAdapter(this);
    setup(context);
  }

  private void setup(Context context){
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    setLayoutManager(layoutManager);
    setAdapter(adapter);
  }

  /**
   * The rows are copied into the adapter's own list, so later changes to the caller's list are not
   * shown until setRows is called again.
   */
  public void setRows(List<RowItem> rows){
    adapter.setItems(rows);
  }

  /**
   * Replaces all rows with this single row and redraws the whole list.
   */
  public void setRow(RowItem row){
    adapter.rows.clear();
    adapter.rows.add(row);
    adapter.notifyDataSetChanged();
  }
}
