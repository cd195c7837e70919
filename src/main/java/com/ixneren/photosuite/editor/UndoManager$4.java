package com.ixneren.photosuite.editor;

import com.ixneren.common.android.bitmapcache.SizeResolver;

/**
 * Stored bitmap sizes come from BitmapLoader, using the manager's context.
 */
class UndoManager$4 implements SizeResolver {
  final UndoManager undoManager;

  @Override
  public int resolve(String path) {
    return BitmapLoader.computeSampleSize(undoManager.context, path);
  }

  UndoManager$4(final UndoManager manager) {
    undoManager=manager;
  }
}
