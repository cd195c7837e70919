package com.ixneren.photosuite.editor;

import android.graphics.Bitmap;

import com.ixneren.common.ProgressCallback;

/**
 * Does nothing if the editor view is no longer shown, so progress stays visible. A null bitmap
 * hides progress but keeps the current image.
 */
class UndoManager$5 implements ProgressCallback<Bitmap> {
  final UndoManager undoManager;

  @Override
  public void onProgress(Bitmap bitmap) {
    if (undoManager.editorView.isShown()) {
      undoManager.editorView.hideProgress();
      if (bitmap != null) {
        // The layout is refreshed only when the width or height differs from the current image.
        boolean sizeChanged = undoManager.editorView.getImageBitmapWidth() != bitmap.getWidth() || undoManager.editorView.getImageBitmapHeight() != bitmap.getHeight();
        undoManager.editorView.setImageBitmap(bitmap);
        if (sizeChanged) {
          undoManager.editorView.refreshLayout(12);
        }
      }
    }
  }

  UndoManager$5(final UndoManager manager) {
    undoManager=manager;
  }
}
