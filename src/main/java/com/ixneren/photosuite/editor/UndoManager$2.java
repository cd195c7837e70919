package com.ixneren.photosuite.editor;

import android.view.View;

/**
 * Undo button click. undo2 picks the plugin or global stack.
 */
class UndoManager$2 implements View.OnClickListener {
  final UndoManager undoManager;

  @Override
  public void onClick(View view) {
    undoManager.undo2();
  }

  UndoManager$2(final UndoManager manager) {
    undoManager=manager;
  }
}
