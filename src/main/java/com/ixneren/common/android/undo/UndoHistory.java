package com.ixneren.common.android.undo;

import com.ixneren.common.android.bitmapcache.BitmapStore;

import java.util.concurrent.ExecutorService;

/**
 * The editor's global undo stack together with the store that holds the bitmaps of its image
 * states: bitmaps of states that can no longer be redone are removed from the store.
 */
public class UndoHistory {
  private final UndoStack undoStack;
  private final BitmapStore bitmapStore;
  private final ExecutorService executor;

  public UndoHistory(UndoStack undoStack, BitmapStore bitmapStore, ExecutorService executor) {
    this.undoStack = undoStack;
    this.bitmapStore = bitmapStore;
    this.executor = executor;
  }

  public UndoStack getUndoStack() {
    return undoStack;
  }

  public void push(UndoState state) {
    for (UndoState dropped : undoStack.push(state)) {
      if (dropped instanceof ImageState) {
        final String bitmapId = ((ImageState) dropped).getBitmapId();
        executor.execute(new Runnable() {
          @Override
          public void run() {
            bitmapStore.remove(bitmapId);
          }
        });
      }
    }
  }
}
