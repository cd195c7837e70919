package com.ixneren.photosuite.editor;

import android.view.View;

/**
 * Redo button click. redo2 picks the plugin or global stack.
 */
class UndoManager$3 implements View.OnClickListener {
  final UndoManager undoManager;

  @Override
  public void onClick(View view) {
    undoManager.redo2();
  }

  UndoManager$3(final UndoManager manager) {
    undoManager=manager;
  }
}
