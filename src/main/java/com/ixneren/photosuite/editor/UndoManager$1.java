package com.ixneren.photosuite.editor;

import android.view.View;

import com.ixneren.photosuite.editor.ui.PressListener;

/**
 * Pressing the show-all-changes button shows the image before edits; releasing it shows the
 * current image.
 */
class UndoManager$1 implements PressListener {

  final EditorView editorView;

  @Override
  public void onPress(View v) {
    editorView.setShowBeforeImage(true);
  }

  @Override
  public void onRelease(View v) {
    editorView.setShowBeforeImage(false);
  }

  // constructor
  UndoManager$1(final UndoManager manager, final EditorView editorView) {
    this.editorView=editorView;
  }
}
