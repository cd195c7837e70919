package com.ixneren.photosuite.editor.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixneren.common.android.undo.UndoState;
import com.ixneren.common.android.undo.UndoStack;

/**
 * One editor tool. PluginManager creates it by name with the no-argument constructor, hands it the
 * host and runs its lifecycle; while it is active the editor view routes drawing and touches to it.
 * The defaults are those of a tool that changes nothing.
 */
public abstract class EditorPlugin {
	protected Context context;
	protected PluginHost host;

	public void init(Context context, PluginHost host) {
		this.context = context;
		this.host = host;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public void attachToolbar(ViewGroup container) {
	}

	public void detachToolbar(ViewGroup container) {
	}

	public void onActivated() {
	}

	public void onDeactivating() {
	}

	public void onDeactivated() {
	}

	public void onPause() {
	}

	/**
	 * Draws over the image while the plugin is active.
	 */
	public void draw(Canvas canvas) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean hasChanges() {
		return false;
	}

	/**
	 * Renders the changes into the host's image.
	 */
	public void apply() {
	}

	/**
	 * The state recorded in the editor's history after apply.
	 */
	public UndoState getUndoState() {
		return null;
	}

	public boolean shouldRestoreView() {
		return false;
	}

	/**
	 * @return true when the plugin consumed the back press
	 */
	public boolean onBackPressed() {
		return false;
	}

	public boolean isActionEnabled(int actionId) {
		return false;
	}

	public void onActivityResult(int requestCode, Intent data) {
	}

	/**
	 * True when the plugin keeps its own undo stack while it is open.
	 */
	public boolean supportsUndo() {
		return false;
	}

	public UndoStack getUndoStack() {
		return null;
	}

	public void applyState(UndoState state) {
	}

	public void requestRedraw() {
		host.invalidate();
	}

	public void onDragStarted(DragHandle handle) {
	}

	public void onDragMoved(DragHandle handle, float startX, float startY, float prevX, float prevY) {
	}

	public void onDragEnded(DragHandle handle) {
	}
}
