package com.ixneren.photosuite.editor.tools;

import java.util.Collections;

/**
 * Clean-up work for the undo-stack files that plugins keep of their own. The plugins of this
 * editor keep their undo states in the document's history, so there is none.
 */
public class UndoStacks {
	public static Iterable<Runnable> getCleanUpTasks() {
		return Collections.emptyList();
	}
}
