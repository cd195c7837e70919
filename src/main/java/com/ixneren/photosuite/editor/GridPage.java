package com.ixneren.photosuite.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.common.android.gallerygrid.RowItem;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A Discover page that shows rows in a content grid. Rows are built once the grid has its size,
 * and again on each refresh.
 */
abstract class GridPage extends Fragment implements DiscoverPage {
  ContentGridView gridView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(Layout.photosuite_editor_fragment_gallery, container, false);
    ViewGroup gridContainer = (ViewGroup) v.findViewById(ViewIds.content_grid_view_container);
    gridView = (ContentGridView) inflater.inflate(Layout.gallery_contentgrid, gridContainer, false);
    gridContainer.addView(gridView);

    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      @SuppressWarnings("deprecation")
      public void onGlobalLayout() {
        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        refreshAll();
      }
    });
    return v;
  }

  @Override
  public void onDestroyView() {
    gridView = null;
    super.onDestroyView();
  }

  /**
   * The rows of this page, for a grid of this width.
   */
  abstract void addRows(List<RowItem> rows, int gridWidth);

  @Override
  public void refreshAll() {
    // Pages not shown yet, or not measured yet, are built when their grid is laid out.
    if (gridView == null || gridView.getWidth() == 0) {
      return;
    }
    List<RowItem> rows = new ArrayList<>();
    addRows(rows, gridView.getWidth());
    gridView.setRows(rows);
  }

  EditorActivity getHostActivity() {
    return (EditorActivity) getActivity();
  }

  @Override
  public void setActive(boolean b) {
  }

  @Override
  public void pauseAll() {
  }

  @Override
  public void resumeAll() {
    refreshAll();
  }

  @Override
  public int getBadgeCount() {
    return 0;
  }

  @Override
  public List<String> getItems() {
    return null;
  }

  @Override
  public void destroyAll() {
  }

  @Override
  public boolean hasPending() {
    return false;
  }
}
