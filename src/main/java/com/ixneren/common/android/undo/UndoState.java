package com.ixneren.common.android.undo;

/**
 * One step of an undo stack. Saved documents keep its concrete class by name.
 */
public interface UndoState {
}
