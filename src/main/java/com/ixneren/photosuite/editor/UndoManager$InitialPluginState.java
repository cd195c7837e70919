package com.ixneren.photosuite.editor;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.undo.UndoState;

/**
 * Marker state with no data. Its class alone identifies it, for example in state-change
 * broadcasts.
 */
public class UndoManager$InitialPluginState implements UndoState, Proguard.Keep{
}
