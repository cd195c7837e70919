package com.ixneren.photosuite.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixneren.common.android.gallerygrid.ImageTitleRow;
import com.ixneren.common.android.gallerygrid.MultiItemRow;
import com.ixneren.common.android.gallerygrid.RowItem;
import com.ixneren.common.android.gallerygrid.TitleRow;
import com.ixneren.common.android.imagecache.ImageLoader;
import com.ixneren.photosuite.colors.DimenResIds;
import com.ixneren.photosuite.colors.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover page 0: the user's documents, newest first, as thumbnails under a header; a tap opens
 * one in the editor.
 */
public class DocumentsPage extends GridPage {
  private ImageLoader imageLoader;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    imageLoader = new ImageLoader(getContext(), "documents", 1);
  }

  @Override
  void addRows(List<RowItem> rows, int gridWidth) {
    rows.add(new TitleRow(getString(StringIds.gallery_documents_header), false));

    int itemSize = getResources().getDimensionPixelSize(DimenResIds.photosuite_editor_gallery_item_size_medium);
    int columns = Math.max(2, gridWidth / itemSize);
    List<String> documentIds = getItems();
    MultiItemRow row = null;
    for (int i = 0; i < documentIds.size(); i++) {
      if (i % columns == 0) {
        row = new MultiItemRow(columns);
        rows.add(row);
      }
      final String documentId = documentIds.get(i);
      ImageTitleRow cell = new ImageTitleRow(imageLoader, EditorFiles.getThumbnailPath(getContext(), documentId), null);
      cell.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getHostActivity().openEditor(documentId);
        }
      });
      row.setCell(i % columns, cell);
    }
  }

  /**
   * The ids of the saved documents.
   */
  @Override
  public List<String> getItems() {
    List<String> documentIds = new ArrayList<>();
    for (String documentId : EditorFiles.listLayouts(getContext())) {
      documentIds.add(documentId);
    }
    return documentIds;
  }
}
