/*
 * Callbacks an editing host offers to its collaborators; EditorFragment implements them and hands
 * itself to EditorView and the toolbar controller as the receiver.
 */
package com.ixneren.photosuite.editor;

import android.view.View;
import android.view.ViewGroup;

import com.ixneren.photosuite.editor.model.Document;

public interface EditorController{
    void setBottomBarOffset(int barHeight);
	ViewGroup getSecondaryToolbarContainer();
    View getSecondaryToolbarParent();
    void showHostToolbar();
	void hideHostToolbar();
	void hidePopupMenu();
	void pauseEditing();
	void resumeEditing();
	String getDocumentId();
	Document getDocument();
}
